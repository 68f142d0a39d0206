package app.model;

public class Receipt {

    public int uid;

    public String
            name, password, permission;

    /**
     * Order is uid, name, password, permission; uid is written as its decimal text.
     */
    public String [] toStringArray(){
        return new String[]{
            String.valueOf(uid)
            , name
            , password
            , permission
        };
    }

    public boolean isAdmin(){
        return uid == 1;
    }

}

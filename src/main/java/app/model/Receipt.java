package app.model;

public class Receipt {

    public int status;

    public String
            name, code, description;

    /**
     * Order is status, name, code, description; status is written as its decimal text.
     */
    public String [] toStringArray(){
        return new String[]{
            String.valueOf(status)
            , name
            , code
            , description
        };
    }

    public boolean isActive(){
        return status == 1;
    }

}

package app.workshop;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class RadioGroupClickListener implements View.OnClickListener {
    public final BluetoothDialog container;

    public RadioGroupClickListener(BluetoothDialog container) {
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        this.container.container = (LinearLayout) view;
        view.post(new Runnable() {
            @Override
            public void run() {
                // Check only the button inside the clicked row
                for (RadioButton button : container.items) {
                    button.setChecked(button.equals(container.container.getChildAt(0)));
                }

            }
        });
    }
}

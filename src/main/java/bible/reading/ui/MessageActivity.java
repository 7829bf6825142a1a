/*
 * Builds its only view in code: a padded TextView that shows the extranptificationmsg string from
 * the launching intent.
 */
package bible.reading.ui;

import android.os.Bundle;
import android.widget.TextView;

import bible.reading.BaseActivity;

// Shows the title of a push message opened from its notification.
public class MessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        // 16 dp is converted to pixels by hand, for example 32 px at density 2.0. A missing extra
        // shows empty text.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setTextSize(18);
        message.setText(getIntent().getStringExtra("extranptificationmsg"));
        setContentView(message);
    }
}

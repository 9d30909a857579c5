/*
 * Runs one pass twice over the same MainActivity, first in solar mode and then with the lunar
 * toggle tapped. Because of this, the second pass also proves that reopening the dialog puts the
 * year picker back at the current year instead of keeping 2020. A surname is filled in first
 * because the free naming request is refused without one.
 */
package com.velnotor.naming.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import stubs.naming.NamingServer;

public class DateSelectDialogTest extends AppTest {

    /** 阳历 2020-01-25 is 农历 2020-01-01: picked either way, the field shows the pick and both dates are sent. */
    @Test
    public void dateFieldConvertsBothWaysAndReopensAtTheCurrentYear() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.main_et_lastname)).setText("张");
        TextView field = main.findViewById(R.id.main_et_date);
        for (boolean lunar : new boolean[] {false, true}) {
            field.performClick();
            Dialog dialog = shown(DateSelectDialog.class);
            NumberPicker year = dialog.findViewById(R.id.date_year);
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getValue());
            // The lunar toggle is tapped before the pickers are set, so 2020, month 1, day 1 is
            // read as a lunar date.
            if (lunar) dialog.findViewById(R.id.date_lunar).performClick();
            year.setValue(2020);
            ((NumberPicker) dialog.findViewById(R.id.date_month)).setValue(1);
            ((NumberPicker) dialog.findViewById(R.id.date_day)).setValue(lunar ? 1 : 25);
            dialog.findViewById(R.id.date_confirm).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(lunar ? "农历:2020-01-01" : "阳历:2020-01-25", field.getText().toString());

            main.findViewById(R.id.btn_start_bazi).performClick();
            // The started activity shows that the naming reply came back. The server keeps only
            // the newest body per path, so lastBody then holds this pass's request and not the one
            // from the pass before.
            waitUntil(() -> shadowOf(main).getNextStartedActivity() != null);
            JSONObject body = NamingServer.lastBody("/name/fetch_by_free");
            assertEquals("2020-01-25 00:00:00", body.getString("bornDate"));
            assertEquals("2020-01-01 00:00:00", body.getString("bornDateNongli"));
        }
    }
}

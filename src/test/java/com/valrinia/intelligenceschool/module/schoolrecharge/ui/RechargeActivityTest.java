/*
 * Goes from the mine tab through the school recharge entry and the card recharge screen to the
 * recharge form, then types an amount and submits it. The check stays on the form: a toast echoes
 * the amount and the field is emptied, and no server state is examined.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.ui;

import android.widget.EditText;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.schoolrecharge.ui.CardRechargeActivity;
import com.valrinia.intelligenceschool.module.schoolrecharge.ui.RechargeActivity;
import com.valrinia.intelligenceschool.module.schoolrecharge.ui.SchoolRechargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class RechargeActivityTest extends AppTestBase
{
    @Test
    public void theRechargeShowsTheTypedAmountAndClearsIt() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        main.findViewById(R.id.nav_item_d).performClick();
        // The tab's content appears only after the click is handled, so the recharge entry is
        // looked up once it exists.
        waitFor(() -> main.findViewById(R.id.tvSchoolRecharge) != null);
        main.findViewById(R.id.tvSchoolRecharge).performClick();
        SchoolRechargeActivity entry = startNext(SchoolRechargeActivity.class);
        entry.findViewById(R.id.tvCardRecharge).performClick();
        CardRechargeActivity card = startNext(CardRechargeActivity.class);
        card.findViewById(R.id.btnRecharge).performClick();
        RechargeActivity recharge = startNext(RechargeActivity.class);

        EditText amount = recharge.findViewById(R.id.etNum);
        amount.setText("50");
        recharge.findViewById(R.id.btnCommit).performClick();
        assertEquals("充值金额:50", ShadowToast.getTextOfLatestToast());
        // An empty field after submitting shows that the form clears itself for the next entry.
        assertEquals("", amount.getText().toString());
    }
}

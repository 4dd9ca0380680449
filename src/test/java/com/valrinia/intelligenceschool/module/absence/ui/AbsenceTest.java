/*
 * Drives the absence flows end to end against the CampusServer the base class starts, checking
 * both the screens and the records in server.store().absence. A parent applies for a child, the
 * head teacher agrees to or refuses the seeded pending request 5001, the parent recalls it, and a
 * teacher applies while another teacher agrees. Each flow starts from startLoggedIn and
 * openHomeModule, then builds every next screen from the Intent the app started. A note's status
 * in the store reads 1 after a submission, 2 after an agreement, 3 after a refusal and 4 after a
 * recall.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.widget.select_area.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.server.AbsenceNoteData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AbsenceTest extends AppTestBase
{
    @Test
    public void parentAppliesForTheChild() throws Exception
    {
        // The parent account starts with its seeded request 5001 in the list, so the list holds
        // one row before this test adds another.
        AbsenceActivity list = openHomeModule(startLoggedIn("13800000002"), "absence", AbsenceActivity.class);
        // tvRight on the list screen opens the edit screen.
        list.findViewById(R.id.tvRight).performClick();
        EditAbsenceActivity edit;
        synchronized (server.store()) {
            // the server answers nothing while the test holds its data: the child is not there yet
            edit = startNext(EditAbsenceActivity.class);
            // Pressing the approver row with no child chosen gives only a toast.
            edit.findViewById(R.id.rlSelectApproval).performClick();
            assertEquals("请先选择孩子", ShadowToast.getTextOfLatestToast());
        }
        TextView approver = edit.findViewById(R.id.tvSelectApproval);
        // The block has ended, so the held requests are answered and the approver fills in without
        // any child being picked.
        waitFor(() -> "王老师".equals(approver.getText().toString()));

        pickFirst(edit, R.id.rlSelectChild, ChildListActivity.class);
        waitFor(() -> "王老师".equals(approver.getText().toString()));
        pickFirst(edit, R.id.rlSelectApproval, ApprovalListActivity.class);
        assertEquals("张小明", ((TextView) edit.findViewById(R.id.tvSelectChildName)).getText().toString());
        assertEquals("王老师", approver.getText().toString());

        // Start and end both at index 8 (09:00) must be refused with the begin-before-end toast.
        pickTime(edit, R.id.rlStartTime, 8);
        pickTime(edit, R.id.rlEndTime, 8);
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals(edit.getString(R.string.absence_begintime_before_endtime), ShadowToast.getTextOfLatestToast());
        // Index 16 is 17:00, which the stored end time confirms below.
        pickTime(edit, R.id.rlEndTime, 16);
        // Chooses the absence type; the note below is stored with type 1.
        edit.findViewById(R.id.tvTypeThing).performClick();
        ((EditText) edit.findViewById(R.id.etAbsenceReason)).setText("带孩子回老家参加婚礼");
        edit.findViewById(R.id.tvRight).performClick();
        // Submitting first asks for confirmation; only the positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The edit screen finishes once the server accepts the request.
        waitFor(edit::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        AbsenceNoteData.Note note = server.store().absence.notes.get(server.store().absence.notes.size() - 1);
        // All five fields in one string: student 3001, applicant 2001, approver 1001, type 1 and
        // status 1.
        assertEquals("3001 2001 1001 1 1", note.studentUserId + " " + note.applicantUserId + " " + note.checkUserId + " " + note.type + " " + note.status);
        assertTrue(note.endTime.endsWith(" 17:00:00"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The seeded request plus the new one; the new one is shown first, at row 0.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("请假原因 : 带孩子回老家参加婚礼", ((TextView) rowAt(rows, 0).findViewById(R.id.tvReason)).getText().toString());
    }

    @Test
    public void teacherAgreesAndTheParentSeesIt() throws Exception
    {
        AbsenceDetailActivity detail = openApproval();
        // The agree button is shown only after the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.rlApprovalAgree).isShown());
        detail.findViewById(R.id.rlApprovalAgree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // After agreeing, the screen swaps to the revoke control, which the test waits on.
        waitFor(() -> detail.findViewById(R.id.rlRevokedAbsence).isShown());
        assertEquals("备注 : 同意", ((TextView) detail.findViewById(R.id.tvApproval)).getText().toString());
        assertEquals("2", server.store().absence.note("5001").status);

        // A fresh login as the parent opens a new main screen and list, whose one row is request
        // 5001.
        AbsenceActivity list = openHomeModule(startLoggedIn("13800000002"), "absence", AbsenceActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        ImageView status = rowAt(rows, 0).findViewById(R.id.ivStatus);
        // The drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.absence_status_agree, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void teacherRefusesWithANote() throws Exception
    {
        AbsenceDetailActivity detail = openApproval();
        waitFor(() -> detail.findViewById(R.id.llCheckNoteContent).isShown());
        EditText note = detail.findViewById(R.id.etCheckNoteContent);
        // 121 characters, one over the limit, are refused with a toast before any dialog opens.
        note.setText(new String(new char[121]).replace('\0', '长'));
        detail.findViewById(R.id.rlApprovalrefuse).performClick();
        assertEquals("审核理由不能超过120个字符", ShadowToast.getTextOfLatestToast());
        note.setText("请补交医院病历");
        detail.findViewById(R.id.rlApprovalrefuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The store is checked first, then the bottom button bar must disappear.
        waitFor(() -> "3".equals(server.store().absence.note("5001").status));
        waitFor(() -> !detail.findViewById(R.id.flButtom).isShown());
        assertEquals("备注 : 请补交医院病历", ((TextView) detail.findViewById(R.id.tvApproval)).getText().toString());
        assertEquals("请补交医院病历", server.store().absence.note("5001").checkNote);
    }

    @Test
    public void applicantRecallsAPendingRequest() throws Exception
    {
        AbsenceActivity list = openHomeModule(startLoggedIn("13800000002"), "absence", AbsenceActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 0 is the seeded pending request 5001.
        clickRow(rows, 0);
        AbsenceDetailActivity detail = startNext(AbsenceDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rlRecallAbsence).isShown());
        // The applicant sees the recall control but not the approval controls.
        assertTrue(!detail.findViewById(R.id.llApprovalAbsence).isShown());
        detail.findViewById(R.id.rlRecallAbsence).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(detail::isFinishing);
        assertEquals("4", server.store().absence.note("5001").status);
        // Row 0 must eventually show the revoked icon; its drawable can be null before the row is
        // bound, hence the null check inside the wait.
        waitFor(() -> {
            ImageView status = rowAt(rows, 0).findViewById(R.id.ivStatus);
            return status.getDrawable() != null && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.absence_status_revoked;
        });
    }

    @Test
    public void teacherAppliesAndAnotherTeacherAgrees() throws Exception
    {
        // Tab 0 lists requests awaiting this teacher's approval, and tab 1 lists the teacher's own
        // requests.
        TeacherAbsenceActivity tabs = openHomeModule(startLoggedIn("13800000001"), "teacherAbsence", TeacherAbsenceActivity.class);
        RecyclerView approvals = page(tabs, 0);
        RecyclerView mine = page(tabs, 1);
        // Both lists hold one seeded row before the teacher applies.
        waitFor(() -> approvals.getAdapter().getItemCount() == 1 && mine.getAdapter().getItemCount() == 1);
        assertEquals("张小明", ((TextView) rowAt(approvals, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("王老师", ((TextView) rowAt(mine, 0).findViewById(R.id.tvName)).getText().toString());

        tabs.findViewById(R.id.tvRight).performClick();
        EditAbsenceActivity edit = startNext(EditAbsenceActivity.class);
        // For a teacher the name row shows the applicant's own name, and no child is picked.
        assertEquals("王老师", ((TextView) edit.findViewById(R.id.tvSelectChildName)).getText().toString());
        TextView approver = edit.findViewById(R.id.tvSelectApproval);
        waitFor(() -> "赵老师".equals(approver.getText().toString()));
        // Indexes 8 and 11 give 09:00 to 12:00.
        pickTime(edit, R.id.rlStartTime, 8);
        pickTime(edit, R.id.rlEndTime, 11);
        ((EditText) edit.findViewById(R.id.etAbsenceReason)).setText("外出培训");
        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The new request joins the own tab at row 0.
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        assertEquals("请假原因 : 外出培训", ((TextView) rowAt(mine, 0).findViewById(R.id.tvReason)).getText().toString());
        // A teacher's own request does not appear in the same teacher's approvals tab.
        assertEquals(1, approvals.getAdapter().getItemCount());

        // Another teacher account; row 0 of its approvals tab is the request just made.
        TeacherAbsenceActivity other = openHomeModule(startLoggedIn("13800000005"), "teacherAbsence", TeacherAbsenceActivity.class);
        clickRow(page(other, 0), 0);
        AbsenceDetailActivity detail = startNext(AbsenceDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rlApprovalAgree).isShown());
        detail.findViewById(R.id.rlApprovalAgree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> detail.findViewById(R.id.rlRevokedAbsence).isShown());

        // Logs in as the first teacher again to read the outcome on the own tab.
        TeacherAbsenceActivity own = openHomeModule(startLoggedIn("13800000001"), "teacherAbsence", TeacherAbsenceActivity.class);
        clickRow(page(own, 1), 0);
        AbsenceDetailActivity applied = startNext(AbsenceDetailActivity.class);
        // Row 0 is the request just made, now showing the agreement remark.
        waitFor(() -> "备注 : 同意".equals(((TextView) applied.findViewById(R.id.tvApproval)).getText().toString()));
    }

    /** The head teacher opens the seeded pending request 5001 from the approvals tab. */
    private AbsenceDetailActivity openApproval() throws Exception
    {
        // Each call logs in anew, so every caller gets its own main screen and tabs.
        TeacherAbsenceActivity tabs = openHomeModule(startLoggedIn("13800000001"), "teacherAbsence", TeacherAbsenceActivity.class);
        clickRow(page(tabs, 0), 0);
        return startNext(AbsenceDetailActivity.class);
    }

    private RecyclerView page(TeacherAbsenceActivity tabs, int position) throws Exception
    {
        // Both tabs' page views hold their list under the same recyclerView id.
        return page((ViewPager) tabs.findViewById(R.id.viewPager), position).findViewById(R.id.recyclerView);
    }

    /** Presses the row that opens a picker, picks its first entry and hands the choice back. */
    private void pickFirst(EditAbsenceActivity edit, int row, Class<? extends Activity> picker) throws Exception
    {
        edit.findViewById(row).performClick();
        Intent request = waitForStart(picker);
        Activity list = Robolectric.buildActivity(picker, request).setup().get();
        clickRow(list.findViewById(R.id.recyclerView), 0);
        // The request Intent is passed back so the edit screen matches the result to it; the code
        // and data are whatever the picker set on its row click.
        shadowOf(edit).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Opens the date popup of a time row, turns the hour wheel (index 8 is 09:00) and confirms. */
    private void pickTime(EditAbsenceActivity edit, int row, int hourIndex)
    {
        edit.findViewById(row).performClick();
        // The date popup is taken from the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.new_hour)).setCurrentItem(hourIndex);
        // Confirming applies the chosen hour to the row.
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
    }
}

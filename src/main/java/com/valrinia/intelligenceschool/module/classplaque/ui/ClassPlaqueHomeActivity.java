/*
 * Shows the class-plaque home screen for a head teacher. It fills a header with the selected class
 * and the logged-in user's name and avatar, and opens one of five feature screens from the layout
 * tiles. initView binds the views and must run before initData, which wires the listeners and
 * decides whether to fetch the teacher's classes. When UserSession already holds a selected class,
 * the header is drawn at once. Otherwise loadHeadTeachers asks ClassPlaqueApi for the list, then
 * selects a single class directly or offers a picker when there are several. The session's enabled
 * flag records which case happened, and refreshHeader uses it to hide or show the right-hand title
 * button that restarts selection.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherListResponse;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班牌首页Activity
 */
public class ClassPlaqueHomeActivity  extends BaseBackActivity implements View.OnClickListener {

    private CircleImageView avatarView;            //头像
    private TextView classView;                    //班级
    private TextView headTeacherView;              //班主任
    private RelativeLayout noticeLayout;           //班牌公告
    private RelativeLayout maximLayout;            //班级格言
    private RelativeLayout attendanceLayout;       //考勤记录
    private RelativeLayout pictureLayout;          //班级图片
    private RelativeLayout videoLayout;            //班牌视频

    /**
     * Cache of the last non-empty class list from the server. showClassPicker reads from it by
     * dialog position, so it must not change while the picker is open.
     */
    private List<HeadTeacherData> headTeachers = new ArrayList<>();
    /**
     * Created during construction, so it posts to the thread that built the activity; it is used
     * only to delay the picker dialog.
     */
    private Handler handler = new Handler();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_home;
    }

    @Override
    protected void initView() {
        // 1.基本信息模块
        avatarView = (CircleImageView) findView(R.id.civAvater);
        classView = (TextView) findView(R.id.tvClass);
        headTeacherView = (TextView) findView(R.id.tvHeadTeacher);

        // 2.班牌展示模块
        noticeLayout = (RelativeLayout) findView(R.id.rlClassNotice);
        maximLayout = (RelativeLayout) findView(R.id.rlClassMaxim);
        attendanceLayout = (RelativeLayout) findView(R.id.rlClassAttendance);
        pictureLayout = (RelativeLayout) findView(R.id.rlClassPicture);
        videoLayout = (RelativeLayout) findView(R.id.rlClassVideo);
    }

    @Override
    protected void initData() {
        tvCenter.setText("");
        ivRight.setVisibility(View.INVISIBLE);

        // The right-hand button stays hidden until a class list arrives or refreshHeader shows it,
        // but its listener is attached now.
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setText("");
        tvRight.setOnClickListener(this);

        noticeLayout.setOnClickListener(this);
        maximLayout.setOnClickListener(this);
        attendanceLayout.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        // A class chosen earlier in this session is reused without a network call. The header is
        // drawn with the stored enabled flag, so the switch button appears only when the user had
        // several classes to choose from.
        if(UserSession.getInstance().getHeadTeacherData() == null) {
            loadHeadTeachers();
        } else {
            errorLayout.setErrorType(4);
            refreshHeader(UserSession.getInstance().isEnabled());
        }
    }

    private void loadHeadTeachers() {
        // When the session is not initialized, nothing is requested and the screen keeps its
        // current state.
        if(UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.loadTeacherClasses(new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    HeadTeacherListResponse response = (HeadTeacherListResponse) o;
                    List<HeadTeacherData> datas = response.data;
                    // A null or empty list counts as no classes: the cache is cleared and the
                    // switch button is hidden and loses its listener.
                    if((datas != null) && (datas.size() > 0)) {
                        headTeachers.clear();
                        headTeachers.addAll(datas);
                        tvRight.setVisibility(View.VISIBLE);
                        // With three classes, for example, enabled is set false to mark a manual
                        // choice and the picker opens 200 ms later. With exactly one class, that
                        // class is stored directly and enabled is true, so refreshHeader hides the
                        // switch button.
                        if(headTeachers.size() > 1) {
                            // several classes: let the user pick one
                            UserSession.getInstance().setEnabled(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The delayed task can fire after the user has left, so it is
                                    // skipped while the activity is finishing.
                                    if (!isFinishing()) {
                                        showClassPicker();
                                    }
                                }
                            }, 200);
                        } else {
                            // only one class: select it directly
                            UserSession.getInstance().setEnabled(true);
                            UserSession.getInstance().setHeadTeacherData(headTeachers.get(0));
                            refreshHeader(true);
                        }
                        errorLayout.setErrorType(4);
                    } else {
                        headTeachers.clear();
                        errorLayout.setErrorType(3);
                        tvRight.setVisibility(View.INVISIBLE);
                        tvRight.setOnClickListener(null);
                    }
                }

                @Override
                public void onError(Integer errorCode, String errmsg) {
                    // On failure the switch button is hidden and loses its listener; reloading
                    // goes through onRequestServerFailed.
                    errorLayout.setErrorType(1);
                    tvRight.setVisibility(View.INVISIBLE);
                    tvRight.setOnClickListener(null);
                }
            });
        }
    }

    /**
     * Labels join grade name and class name with no separator, so "Grade 3" and "Class 2" give
     * "Grade 3Class 2". The dialog cannot be cancelled, so a class must be chosen. The choice
     * becomes the session's class, and the header is redrawn with enabled false, which keeps the
     * switch button visible.
     */
    private void showClassPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择管理的班级");
        builder.setIcon(R.drawable.ic_launcher_app); // 设置Icon
        ArrayList<String> classNames = new ArrayList<String>();
        for(int i = 0; i < headTeachers.size(); i++) {
            String title = headTeachers.get(i).gradeName + headTeachers.get(i).className;
            classNames.add(title);
        }
        builder.setItems(classNames.toArray(new String[classNames.size()]), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSession.getInstance().setHeadTeacherData(headTeachers.get(which));
                        refreshHeader(false);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When enabled is true the class was selected automatically, so the switch button is hidden
     * and its listener removed. When false, the button is shown and the listener attached again,
     * because the error paths may have removed it.
     */
    private void refreshHeader(boolean enabled) {
        if(enabled) {
            tvRight.setVisibility(View.INVISIBLE);
            tvRight.setOnClickListener(null);
        } else {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setOnClickListener(this);
        }
        HeadTeacherData headTeacher = UserSession.getInstance().getHeadTeacherData();
        // The class label needs only a selected class. The name and avatar also need a logged-in
        // user, and Glide shows the default avatar while loading and on failure.
        if(headTeacher != null) {
            classView.setText(headTeacher.gradeName + headTeacher.className);
            // 加载当前用户信息
            LoginUser user = UserSession.getInstance().getLoginUser();
            if (user != null) {
                // String concatenation turns the nickname into text, so a null nickname shows as
                // "null" instead of throwing.
                headTeacherView.setText("" + user.nickName);
                Glide.with(this).load(user.headPhoto).dontAnimate()
                        .placeholder(R.drawable.default_avater).
                        error(R.drawable.default_avater).into(avatarView);
            }
        }
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry after a failed request reloads only the class list.
        loadHeadTeachers();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The switch button fetches the class list again, which repeats either the
            // single-class selection or the picker.
            case R.id.tvRight:
                // 班级选择事件点击
                loadHeadTeachers();
                break;
            case R.id.rlClassNotice:
                // 班牌公告
                Intent intent1 = new Intent(this, ClassPlaqueClassNoticeActivity.class);
                startActivity(intent1);
                break;
            case R.id.rlClassMaxim:
                // 班级格言
                Intent intent2 = new Intent(this, ClassPlaqueClassMaximActivity.class);
                startActivity(intent2);
                break;
            case R.id.rlClassAttendance:
                // 考勤记录
                Intent intent3 = new Intent(this, ClassPlaqueClassAttendanceActivity.class);
                startActivity(intent3);
                break;
            case R.id.rlClassPicture:
                // 班级相册
                Intent intent4 = new Intent(this, ClassPlaquePictureActivity.class);
                startActivity(intent4);
                break;
            case R.id.rlClassVideo:
                // 班级视频
                Intent intent5 = new Intent(this, ClassPlaqueVideoActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }
}

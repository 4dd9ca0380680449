/*
 * Lets a teacher publish a new homework or edit an existing one by choosing a school, classes and
 * a course, entering a title and content, and adding pictures and attachments. The publish button
 * appears only after loadCourseData fetches the teacher's schools, classes and courses. Picking a
 * school, class or course opens HomeWorkSelectActivity, and handleSelectResult stores each choice
 * in shared fields such as schoolId, selectedClassIds and courseId. Publishing runs as a chain:
 * confirmPublish checks the labels, uploadImages uploads pictures, onUploadSuccess moves on to
 * uploadAttachments, and publishToClasses then submits the homework once per selected class on a
 * worker thread. Full success sends broadcasts and finishes the screen, while a failure shows a
 * summary dialog.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.ClassCourseData;
import com.valrinia.intelligenceschool.entity.ClassCourseDataResponse;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailData;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.AttachmentUploader;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.FileUriUtil;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.addattachment.AddAttachmentsLayout;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.select_pic_previewer.SelectPicturesPreviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 编辑作业界面
 * <p>
 * 作业编辑界面的逻辑规则：
 * <p>
 * 1. 选择学校
 * <p>
 * 2. 选择班级：
 * <p>
 * 1).如果选择的学校只有一个班级，单选班级
 * <p>
 * 2).如果选择的学校有两个班级及其以上，多选班级
 * <p>
 * 3.选择课程
 * <p>
 */

public class EditHomeWorkActivity extends BaseBackActivity implements View.OnClickListener, FileUploader2.UploadCallback {

    /**
     * Both values are compared with the "type_homework" extra. When that extra is missing it reads
     * as 0, which matches neither, so the edit setup is skipped and no broadcast is sent after a
     * successful publish.
     */
    public static int TYPE_PUBLISH = 20;
    public static int TYPE_EDIT = 30;


    private int homeWorkType;
    private HomeWorkDetailData homeWorkDetail;
    private RelativeLayout schoolLayout;
    private RelativeLayout classLayout;
    private RelativeLayout subjectLayout;
    private TextView schoolText;
    private TextView classText;
    private TextView subjectText;
    private AddAttachmentsLayout attachmentsLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private SelectPicturesPreviewer picturePreviewer;
    private ClassCourseData courseData;        //班级数据
    /**
     * Id of the chosen school. In edit mode it comes from the homework detail, otherwise from the
     * first loaded school, and it changes whenever a school is picked.
     */
    private String schoolId;
    private String courseId;
    private LoadingDialog progressDialog;
    private ClassCourseData.School selectedSchool;
    /**
     * Holds the classes to publish to. publishToClasses sends one submit request per entry, in
     * list order.
     */
    private ArrayList<String> selectedClassIds = new ArrayList<>();
    /**
     * Output file for a camera capture. It is saved and restored with the instance state so that
     * the request 2000 result can still find the file if the activity is recreated while the
     * camera runs.
     */
    private String photoPath = PathUtil.getImageDir();
    /**
     * "-1" means no class has been chosen in single-class mode. The value is passed to the picker
     * as the current selection.
     */
    private String selectedClassId = "-1";
    private String title;
    private String content;
    /**
     * Counts the class submissions that succeeded. Publishing counts as complete only when this
     * equals selectedClassIds.size().
     */
    private int finishedCount;
    /**
     * Raised by a submit error callback and read by the worker thread to stop the loop.
     */
    private volatile int failedCount = 0;
    /**
     * Classes whose submit succeeded, used to build the summary in showPublishResult.
     */
    private List<String> publishedClassIds = new ArrayList<>();
    /**
     * Created while the activity is being constructed, so it posts to that thread's looper. The
     * worker thread uses it to get UI work back onto that thread.
     */
    private Handler handler = new Handler();
    /**
     * The attachment list sent with each submit. It is refilled from the layout before upload and
     * replaced by the uploaded results afterwards.
     */
    private ArrayList<AttachmentData> attachments = new ArrayList<>();
    private View.OnClickListener uploadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastHelper.showShortToast("uploading.....");
        }
    };
    /**
     * Opens an action sheet for the picture source. The choice is then handled by pickerListener.
     */
    private View.OnClickListener addPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionSheetDialog dlg = new ActionSheetDialog(EditHomeWorkActivity.this);
            dlg.setListener(pickerListener);
            dlg.show();
        }
    };
    /**
     * Item 1 opens the gallery chooser and item 2 opens the camera. Each goes through its
     * permission check first.
     */
    private ActionSheetDialog.OnItemSelectListener pickerListener = new ActionSheetDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(int which) {
            if (which == 1) {
                requestStoragePermission();
            } else if (which == 2) {
                requestCameraPermission();
            }
        }
    };
    /**
     * requestDone and requestBusy form a handshake between the worker loop and the submit
     * callbacks. They are volatile so that writes from the callback thread reach the loop.
     */
    private volatile boolean requestDone = false;
    private volatile boolean requestBusy = false;
    /**
     * "0" is sent for a new homework. In edit mode publishToClasses replaces it with the detail's
     * id.
     */
    private String homeWorkId = "0";
    /**
     * File ids returned by the picture uploader and passed to every submit call.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();


    @Override
    protected void initView() {
        // initData dereferences these fields, so they must be bound before it runs.
        schoolLayout = (RelativeLayout) findView(R.id.rlSelectSchool);
        classLayout = (RelativeLayout) findView(R.id.rlSelectClass);
        subjectLayout = (RelativeLayout) findView(R.id.rlSelectSubject);
        schoolText = (TextView) findView(R.id.tvSelectSchool);
        classText = (TextView) findView(R.id.tvSelectClass);
        subjectText = (TextView) findView(R.id.tvSelectSubject);
        titleEdit = (EditText) findView(R.id.etTitle);
        attachmentsLayout = (AddAttachmentsLayout) findView(R.id.addAttachmentsLayout);
        contentEdit = (EditText) findView(R.id.etContent);
        picturePreviewer = (SelectPicturesPreviewer) findView(R.id.picPreViewer);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.publish_homework);
        Intent intent = getIntent();
        // Reads 0 when the extra is absent.
        homeWorkType = intent.getIntExtra("type_homework", 0);
        if (homeWorkType == TYPE_EDIT) {
            // The detail is read only in edit mode, and every later use of homeWorkDetail is
            // guarded by the same type check.
            homeWorkDetail = (HomeWorkDetailData) getIntent().getSerializableExtra("homeWorkDetailData");
        }
        // Turns the right-hand title text into the publish button, which routes to confirmPublish
        // through onClick.
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.published);
        tvRight.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        picturePreviewer.setOnAddClickListener(addPictureClickListener);

        if (homeWorkType == TYPE_EDIT) {
            /**初始化编辑的作业数据*/
            schoolText.setText(homeWorkDetail.schoolName);
            // In edit mode the school is fixed: with the listener removed, tapping the school row
            // does nothing.
            schoolLayout.setOnClickListener(null);
            schoolId = homeWorkDetail.schoolId;
            subjectText.setText(homeWorkDetail.course);
            courseId = homeWorkDetail.courseId;
            titleEdit.setText(homeWorkDetail.title);
            contentEdit.setText(homeWorkDetail.content);
            // Each existing photo path is put back into the previewer, so uploadImages later
            // uploads it along with any new pictures.
            for (int i = 0; i < homeWorkDetail.photos.size(); i++) {
                picturePreviewer.addPath(homeWorkDetail.photos.get(i).photo);
            }
            attachments.clear();
            // Copies the homework's attachments into the shared list and shows them in the layout.
            attachments.addAll(homeWorkDetail.attachmentList);
            attachmentsLayout.setData(attachments);
        }

        // The publish button stays hidden until loadCourseData succeeds and makes it visible
        // again.
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        loadCourseData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_homework;
    }

    /**
     * The camera app may run long enough for the activity to be destroyed, so photoPath must
     * survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, the current value is kept.
        photoPath = savedInstanceState.getString("photo_path", photoPath);
    }


    @Override
    public void onClick(View v) {
        // One intent serves every picker. type_select is 1 for school, 2 for multi-class, 3 for
        // course and 4 for single-class. All use request code 99, and the choice is told apart by
        // the result codes 10, 20, 30 and 40 in handleSelectResult.
        Intent intent = new Intent(this, HomeWorkSelectActivity.class);
        switch (v.getId()) {
            case R.id.rlSelectSchool:
                // Pickers need the loaded data, so taps before loadCourseData succeeds are
                // ignored.
                if (courseData == null) {
                    return;
                }
                intent.putExtra("title", "选择学校");
                intent.putExtra("classCourseData", courseData);
                intent.putExtra("type_select", 1);
                intent.putExtra("currentSchoolId", schoolId);
                startActivityForResult(intent, 99);
                break;
            case R.id.rlSelectClass:
                if (courseData == null) {
                    return;
                }
                ClassCourseData.School school = null;
                // A linear search for the current schoolId; if ids repeat, the last match wins.
                for (ClassCourseData.School s : courseData.schools) {
                    if (s.schoolId.equals(schoolId)) {
                        school = s;
                    }
                }
                intent.putExtra("school", school);
                // A school with exactly one class gets the single-select picker with the current
                // selectedClassId. Otherwise the multi-select picker gets the current
                // selectedClassIds.
                if (school.classList != null && school.classList.size() == 1) {
                    /**处理学校只有一个班级单选*/
                    intent.putExtra("isSelectedClassId", selectedClassId);
                    intent.putExtra("type_select", 4);
                } else {
                    intent.putExtra("isSelectedClassIds", selectedClassIds);
                    intent.putExtra("type_select", 2);
                }
                startActivityForResult(intent, 99);
                break;
            case R.id.rlSelectSubject:
                if (courseData == null) {
                    return;
                }
                intent.putExtra("courses", courseData.courses);
                intent.putExtra("type_select", 3);
                intent.putExtra("currentSubjectId", courseId);
                startActivityForResult(intent, 99);
                break;
            case R.id.tvRight:
                confirmPublish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击发布作业，判断各种条件是否满足
     */
    private void confirmPublish() {
        // Validation reads the displayed labels instead of fields: a label still showing a
        // placeholder string means that choice is missing. The checks run in order (school, class,
        // class placeholder, subject), and the first failure shows a toast and stops.
        if (getString(R.string.temporarily_no_school).equals(schoolText.getText().toString().trim())) {    //学校为空
            ToastHelper.showShortToast(R.string.temporarily_no_school_can_not_push_homework);
            return;
        }
        if (getString(R.string.temporarily_no_class).equals(classText.getText().toString().trim())) {    //班级为空
            ToastHelper.showShortToast(R.string.temporarily_no_class_can_not_push_homework);
            return;
        }
        if (getString(R.string.select_class).equals(classText.getText().toString().trim())) {    //未选择班级
            ToastHelper.showShortToast(R.string.publish_homework_select_class);
            return;
        }
        if (getString(R.string.select_subject).equals(subjectText.getText().toString().trim())) {    //未选择课程
            ToastHelper.showShortToast(R.string.publish_homework_select_subject);
            return;
        }
        // Title and content are not trimmed, and TextUtils.isEmpty only rejects zero length, so
        // text made only of spaces passes.
        title = titleEdit.getText().toString();
        content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showShortToast(R.string.title_not_empty);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showShortToast(R.string.homework_content_not_empty);
            return;
        }
        // Confirming starts the upload chain in uploadImages. Cancelling does nothing.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(EditHomeWorkActivity.this, getString(R.string.confirm_publish_homework_question),
                getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadImages();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitleRes(R.string.confirm_publish);
        builder.create().show();
    }


    /**
     * EasyPermissions calls this method again once every permission for request code 126 is
     * granted, so the granted branch then opens the camera.
     */
    @AfterPermissionGranted(126)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            /**打开相机*/
            photoPath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
            Uri uri = FileUriUtil.getUri(this, new File(photoPath));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to photoPath. The request 2000 result
            // is then handled in handlePhotoResult using that stored path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2000);
        } else {
            // Ask for camera and storage permissions
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    126, perms);
        }
    }

    /**
     * EasyPermissions calls this method again after request code 125 is granted.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            /**打开相册*/
            int size = (picturePreviewer.getPaths() != null) ? picturePreviewer.getPaths().length : 0;
            Intent intent = new Intent(EditHomeWorkActivity.this, ImageChooseActivity.class);
            intent.putExtra("can_add_image_size", 9);
            intent.putExtra("currentSelectPhotoSize", size);
            // The chooser's picks come back with result code 1 and the "image_list" extra, which
            // onActivityResult reads.
            startActivityForResult(intent, 0);
        } else {
            // Ask for storage permissions
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    125, perms);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check ignores requestCode, so any result with code 1 is read as an image list.
        if (resultCode == 1) {
            List<ImageItem> selectList = (List<ImageItem>) data.getSerializableExtra("image_list");
            if (selectList != null) {
                for (ImageItem item : selectList) {
                    picturePreviewer.addPath(item.sourcePath);
                }
            }
        }

        // Every result is passed to all three handlers. Each handler acts only on its own request
        // or result codes.
        handleSelectResult(requestCode, resultCode, data);
        handlePhotoResult(requestCode, resultCode, data);
        if (attachmentsLayout != null) {
            // Results are also forwarded to the attachments layout.
            attachmentsLayout.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void handleSelectResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10 && data != null) {
            // Result 10 carries the chosen school. The class label goes back to its placeholder
            // and the class ids are cleared, so a class must be chosen again.
            ClassCourseData.School school = (ClassCourseData.School) data.getSerializableExtra("school");
            selectedSchool = school;
            schoolId = school.schoolId;
            schoolText.setText(school.schoolName);
            classText.setText(R.string.select_class);
            /**切换学校清空班级数据*/
            selectedClassIds.clear();
            // The class row is clickable only when the new school has classes. Otherwise the "no
            // class" label makes confirmPublish refuse.
            if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
                /**证明选择的学校没有班级*/
                classText.setText(R.string.temporarily_no_class);
                classLayout.setOnClickListener(null);
            } else {
                classLayout.setOnClickListener(this);
            }
        } else if (resultCode == 40 && data != null) {
            /** 学校只有一个班级 */
            ClassCourseData.ClassInfo classInfo = (ClassCourseData.ClassInfo) data.getSerializableExtra("classInfo");
            selectedClassId = classInfo.classId;
            classText.setText(classInfo.gradeName + classInfo.className);
            selectedClassIds.clear();
            selectedClassIds.add(selectedClassId);
        } else if (resultCode == 20 && data != null) {
            /**学校班级数据大于1*/
            selectedClassIds = (ArrayList<String>) data.getSerializableExtra("isSelectedClassIds");
            StringBuilder builder = new StringBuilder();
            for (ClassCourseData.ClassInfo info : selectedSchool.classList) {
                if (selectedClassIds.contains(info.classId)) {
                    builder.append(info.gradeName + info.className + "   ");
                }
            }
            classText.setText(builder.toString());
        } else if (resultCode == 30 && data != null) {
            // Result 30 carries the chosen course, whose id is sent with every submit.
            ClassCourseData.Course course = (ClassCourseData.Course) data.getSerializableExtra("course");
            courseId = course.id;
            subjectText.setText(course.name);
        }
    }

    private void handlePhotoResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 returns a content or file uri. Request 2000 uses the stored photoPath
        // instead of the returned data, because the camera wrote to that file.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri resultUri = data.getData();
            String realPath;
            // A path under /storage is used as is; any other uri is resolved by reading the data
            // column of the first row from the content resolver.
            if (!resultUri.getPath().isEmpty() && resultUri.getPath().startsWith("/storage")) {
                realPath = resultUri.getPath();
            } else {
                Cursor actualimagecursor = getContentResolver().query(resultUri, null, null, null, null);
                actualimagecursor.moveToFirst();
                realPath = actualimagecursor.getString(actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                actualimagecursor.close();
            }
            picturePreviewer.addPath(realPath);
        } else if (requestCode == 2000 && resultCode == RESULT_OK) {
            picturePreviewer.addPath(photoPath);
        }
    }

    /**
     * 获取班级课程数据
     */
    private void loadCourseData() {
        // When the session is not initialized nothing is requested, and the publish button stays
        // hidden.
        if (UserSession.getInstance().isInitialized()) {
            HomeWorkApi workApi = new HomeWorkApi();
            workApi.getClassCourse(new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    ClassCourseDataResponse courseDataResponse = (ClassCourseDataResponse) response;
                    if (courseDataResponse.data != null) {
                        courseData = courseDataResponse.data;
                        tvRight.setVisibility(View.VISIBLE);
                        // With no schools, every picker row is disabled and placeholder labels are
                        // set, so confirmPublish stops at its first check.
                        if (courseData.schools == null || courseData.schools.size() == 0) {
                            //该老师没有关联学校
                            schoolText.setText(R.string.temporarily_no_school);
                            classText.setText(R.string.temporarily_no_class);
                            subjectText.setText(R.string.temporarily_no_course);
                            schoolLayout.setOnClickListener(null);
                            classLayout.setOnClickListener(null);
                            subjectLayout.setOnClickListener(null);
                            errorLayout.setErrorType(4);
                            return;
                        }
                        // The first school becomes the default selection; in edit mode the
                        // homework's own school is kept.
                        selectedSchool = courseData.schools.get(0);
                        if (homeWorkType == TYPE_EDIT) {
                            for (ClassCourseData.School s : courseData.schools) {
                                if (s.schoolId.equals(schoolId)) {
                                    selectedSchool = s;
                                }
                            }
                        } else {
                            schoolId = courseData.schools.get(0).schoolId;
                            schoolText.setText(courseData.schools.get(0).schoolName);    //默认显示第一个学校
                        }
                        // If the selected school has no classes, the class row is locked.
                        // Otherwise any earlier class selection is cleared.
                        if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
                            /**证明选择的学校没有班级*/
                            classText.setText(R.string.temporarily_no_class);
                            classLayout.setOnClickListener(null);
                        } else {
                            /**清空班级数据*/
                            selectedClassIds.clear();
                            selectedClassId = "-1";
                        }
                        // Edit mode searches every school's classes for the homework's classId. On
                        // the first match it shows that class, locks the class row and makes it
                        // the only selection, and "break loop" leaves both loops at once.
                        if (homeWorkType == TYPE_EDIT) {
                            loop:
                            for (int i = 0; i < courseData.schools.size(); i++) {
                                if (courseData.schools.get(i).classList != null) {
                                    for (int j = 0; j < courseData.schools.get(i).classList.size(); j++) {
                                        if (homeWorkDetail.classId.equals(courseData.schools.get(i).classList.get(j).classId)) {
                                            classText.setText(courseData.schools.get(i).classList.get(j).gradeName + courseData.schools.get(i).classList.get(j).className);
                                            classLayout.setOnClickListener(null);
                                            selectedClassIds.clear();
                                            selectedClassIds.add(courseData.schools.get(i).classList.get(j).classId);
                                            break loop;
                                        }
                                    }
                                }
                            }
                        }
                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // The error state is set only when no data has been loaded yet. The toast is
                    // shown only when errorLayout does not report state 1.
                    if (courseData == null) {
                        errorLayout.setErrorType(1);
                    }
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }

    @Override
    protected void onRequestServerFailed() {
        loadCourseData();
    }


    private void publishToClasses() {
        // The same submit call serves both cases: a new homework sends "0", while edit mode sends
        // the existing id.
        homeWorkId = "0";
        if (homeWorkType == TYPE_EDIT && homeWorkDetail != null) {
            homeWorkId = homeWorkDetail.id;
        }
        // Counters and the published list are reset so that each publish attempt counts from zero.
        finishedCount = 0;
        failedCount = 0;
        publishedClassIds.clear();
        // Sequential submit: for each class, the first pass sends the request and sets
        // requestBusy. Later passes sleep 100 ms until a callback sets requestDone, so only one
        // class request is in flight at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String classId : selectedClassIds) {
                    requestDone = false;
                    requestBusy = false;
                    /**将作业数据上传后台(新建作业接口，编辑作业也是用这个接口)*/
                    while (!requestDone) {
                        if (requestBusy) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        HomeWorkApi workApi = new HomeWorkApi();
                        workApi.submitHomework(classId, content, courseId, homeWorkId, imageUrls,
                                attachments, schoolId, title, new ApiCallback() {

                                    @Override
                                    public void onSuccess(Object response) {
                                        // When the last class succeeds, the dialog is dismissed,
                                        // broadcasts go out and the screen finishes. Broadcasts
                                        // carry a permission string, so only receivers holding
                                        // that permission get them.
                                        finishedCount++;
                                        publishedClassIds.add(classId);
                                        if (finishedCount == selectedClassIds.size()) {
                                            progressDialog.dismiss();
                                            ToastHelper.showShortToast(R.string.publish_success);
                                            if (homeWorkType == TYPE_PUBLISH) {
                                                /** 发送广播，通知主页面作业列表更新数据*/
                                                Intent intent = new Intent();
                                                intent.putExtra("type_receive", 1);
                                                intent.setAction("action_homeworklist_update");
                                                sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                                            } else if (homeWorkType == TYPE_EDIT) {
                                                /** 通知作业详情界面更新数据 */
                                                Intent intent2 = new Intent();
                                                intent2.setAction("action_homework_detail_update");
                                                sendBroadcast(intent2, "com.eleeda.define.permission.broadcast.receiver");
                                                /** 发送广播，通知作业列表界面更新数据*/
                                                Intent intent1 = new Intent();
                                                intent1.setAction("action_homeworklist_update");
                                                intent1.putExtra("type_receive", 1);
                                                sendBroadcast(intent1, "com.eleeda.define.permission.broadcast.receiver");
                                            }
                                            finish();
                                        }
                                        requestDone = true;
                                        requestBusy = false;
                                    }

                                    @Override
                                    public void onError(Integer code, String message) {
                                        // An error ends the wait for this class and counts a
                                        // failure. The loop then stops before the next class.
                                        progressDialog.dismiss();
                                        failedCount++;
                                        requestDone = true;
                                        requestBusy = false;
                                    }
                                });
                        requestBusy = true;
                    }
                    // The loop stops at the first failure, so later classes are never tried.
                    // Example: with three classes, if the second fails, one is published and the
                    // summary reports two failed.
                    if (failedCount > 0) {
                        break;
                    }
                }
                // The summary dialog is built on the handler's thread, not on this worker thread.
                if (failedCount > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPublishResult();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Without attachments the chain goes straight to publishing. With attachments, their uploaded
     * results replace the shared list before publishToClasses runs. On failure only a toast is
     * shown.
     */
    private void uploadAttachments() {
        List<AttachmentData> list = attachmentsLayout.getAttachmentDataList();
        if (list == null || list.size() == 0) {
            publishToClasses();
            return;
        }
        AttachmentUploader uploader = new AttachmentUploader();
        uploader.setListener(new AttachmentUploader.AttachmentListener() {
            @Override
            public void onSuccess(List<AttachmentData> uploaded) {
                attachments.clear();
                attachments.addAll(uploaded);
                publishToClasses();
            }

            @Override
            public void onFailed() {
                ToastHelper.showShortToast(R.string.publish_failed);
            }
        });
        uploader.upload(list);
    }

    /**
     * Builds a comma-separated list of published class names from every school, then drops the
     * trailing comma with substring when at least one class was published. Example: three
     * selected, one published, "G1C1," becomes "G1C1作业发送成功, 剩余2个班级发送失败".
     */
    private void showPublishResult() {
        StringBuilder successClassName = new StringBuilder();
        if (courseData != null && courseData.schools != null) {
            for (ClassCourseData.School school : courseData.schools) {
                if (school.classList != null) {
                    for (ClassCourseData.ClassInfo classInfo : school.classList) {
                        if (publishedClassIds.contains(classInfo.classId)) {
                            successClassName.append(classInfo.gradeName + classInfo.className + ",");
                        }
                    }
                }
            }
        }

        // When nothing was published, the message gives zero successes and the full selected count
        // as failures. Otherwise it gives the remaining count, computed as selected minus
        // published.
        CustomDialog.Builder builder = DialogHelper.createWithConfirm(EditHomeWorkActivity.this, publishedClassIds.size() == 0 ? ("作业发送成功班级" +
                        0 + "个，发送失败班级" + selectedClassIds.size() + "个") : (successClassName.toString().substring(0, successClassName.toString().length() - 1) + "作业发送成功, 剩余" +
                        (selectedClassIds.size() - publishedClassIds.size()) +
                        "个班级发送失败"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 发送广播，通知作业列表界面更新数据
                        Intent intent2 = new Intent();
                        intent2.putExtra("type_receive", 1);
                        intent2.setAction("action_homeworklist_update");
                        sendBroadcast(intent2, "com.eleeda.define.permission.broadcast.receiver");
                        finish();
                    }
                });
        builder.setTitle("提示");
        CustomDialog dialog = builder.create();
        // The dialog cannot be cancelled, so only the confirm button closes it; that button
        // broadcasts a list update and finishes the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void uploadImages() {
        ArrayList<String> list = new ArrayList<>();
        // The local list shadows the field, so this.attachments is refilled from the layout before
        // any upload.
        List<AttachmentData> attachments = attachmentsLayout.getAttachmentDataList();
        this.attachments.clear();
        this.attachments.addAll(attachments);
        if (picturePreviewer.getPaths() != null) {
            for (int i = 0; i < picturePreviewer.getPaths().length; i++) {
                list.add(picturePreviewer.getPaths()[i]);
            }
        }
        showProgressDialog();
        // With no pictures and no attachments, the homework is submitted directly.
        if (list.size() == 0 && this.attachments.size() == 0) {
            publishToClasses();
            return;
        }
        // Pictures upload first and onUploadSuccess continues to uploadAttachments. Attachments
        // alone skip straight to uploadAttachments.
        if (list.size() > 0) {
            FileUploader2 uploader = new FileUploader2();
            uploader.setCallback(this);
            uploader.uploadWithToken(list);
        } else if (this.attachments.size() > 0) {
            uploadAttachments();
        }
    }

    private void showProgressDialog() {
        // Creation is posted to the handler, so progressDialog is assigned on a later turn of the
        // looper, not before this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new LoadingDialog(EditHomeWorkActivity.this);
                progressDialog.setMessageRes(R.string.publishing);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onUploadSuccess(ArrayList<String> files, ArrayList<String> fileIds) {
        // Fewer returned ids than files counts as failure. For example, 3 files with 2 ids stops
        // the chain before any submit.
        if (fileIds.size() < files.size()) {
            ToastHelper.showShortToast(R.string.publish_failed);
            progressDialog.dismiss();
            return;
        }
        // The returned ids become the picture references sent with every class submit.
        imageUrls = fileIds;
        uploadAttachments();
    }

    @Override
    public void onUploadFailure(ArrayList<String> files, ArrayList<String> fileIds) {
        // A picture upload failure ends the chain, and no submit is attempted.
        ToastHelper.showShortToast(R.string.publish_failed_try_again);
        progressDialog.dismiss();
    }
}

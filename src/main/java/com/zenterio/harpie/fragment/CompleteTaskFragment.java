package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.AddDispatchPhotoAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.FileUploadListener;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.FileDocResponse;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes the stored task given by the "TaskId" argument with the signatory's name, notes, a
 * signature and files or photos. The signed completion and the completed status are queued for
 * the TCP upload, and the task list the user came from is shown again.
 */
public class CompleteTaskFragment extends Fragment implements AddDispatchPhotoAdapter.FileContentHandlerListener,
        FileUploadListener {

    /**
     * Set by the day view (true) and the list view (false) when they show, so a completed task
     * leads back to the same kind of task screen.
     */
    public static boolean isFromDayView;

    // Bound by CompleteTaskFragment_ViewBinding, so these stay package-private.
    EditText name;
    EditText notes;
    Button clearSignatureButton;
    Button cancelButton;
    Button saveTaskButton;
    SignatureView signatureView;
    ConstraintLayout signatureViewPlaceHolder;
    ScrollView scrollView;

    private Unbinder unbinder;
    private Task task;
    // True once a stroke has been finished on the signature pad, until it is cleared.
    private boolean signed;
    // The files uploaded on this screen; their ids are added to the task's attachments.
    private List<Document> files = new ArrayList<>();
    private AddDispatchPhotoAdapter filesAdapter;

    public CompleteTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = SqliteController.getInstance().getTask(getArguments().getString("TaskId"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_task, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.completed), true);
            ((BaseActivity) getActivity()).navigationBack.setText("");
            ((BaseActivity) getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
            Utilities.getInstance().handleBackPress(view, getActivity());
        }

        signed = false;
        signatureView.setTouchCallback(new SignatureView.TouchCallback() {
            @Override
            public void onTouch() {
                signed = true;
            }
        });
        // The pad sits in the scroll view, which would otherwise take vertical strokes as scrolls.
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        RecyclerView filesList = view.findViewById(R.id.filesList);
        filesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filesList.setNestedScrollingEnabled(false);
        filesAdapter = new AddDispatchPhotoAdapter(getActivity(), files, this, true);
        filesList.setAdapter(filesAdapter);
        return view;
    }

    /**
     * The five clickable views bound by CompleteTaskFragment_ViewBinding.
     */
    public void onViewClicked(View view) {
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.clearSignatureButton:
                signatureView.clear();
                signed = false;
                break;
            case R.id.cancelButton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.saveTaskButton:
                saveTask();
                break;
            case R.id.add_files_button:
                startActivityForResult(EditTaskFragment.pickFileIntent("*/*"), EditTaskFragment.PICK_FILE_REQUEST);
                break;
            case R.id.add_image:
                startActivityForResult(EditTaskFragment.pickFileIntent("image/*"), EditTaskFragment.PICK_FILE_REQUEST);
                break;
            default:
                break;
        }
    }

    /**
     * Needs the signatory's name and a signature. The completion with signatory, signature, notes
     * and attachments is queued as its own TCP record (command 3); TaskUtil then queues the
     * completed status like every other status change, starts the upload and stores the
     * completion time.
     */
    private void saveTask() {
        Utilities.hideKeyboard(getActivity());
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.error_field_required));
            name.requestFocus();
            return;
        }
        if (!signed) {
            scrollView.smoothScrollTo(0, signatureViewPlaceHolder.getTop());
            Toast.makeText(getActivity(), getString(R.string.driver_signature) + ": " + getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            return;
        }

        Task completedTask = new Task();
        completedTask.setId(task.getId());
        completedTask.setStatus(Utilities.TaskStatus.completed.name());
        completedTask.setSignatory(name.getText().toString().trim());
        completedTask.setSignature(signatureImage());
        completedTask.setNotes(notes.getText().toString());
        completedTask.setAttachments(task.getAttachments());
        completedTask.setV(task.getV());
        completedTask.setCompleted(TimeUtil.createServerFormattedCurrentTime(1, true));

        SqliteController.getInstance().saveAttachmentsToTask(completedTask);
        SqliteController.getInstance().upsertTCPEvent(completedTask, 0, 3);
        TaskUtil.getInstance().sendTaskStatus(getActivity(), completedTask, Utilities.TaskStatus.completed.name(), null, getActivity());

        openTaskList();
    }

    /**
     * The signature scaled to the fixed signature size, as a Base64 PNG on one line, since it
     * travels inside a TCP record.
     */
    private String signatureImage() {
        Bitmap bitmap = Bitmap.createScaledBitmap(signatureView.mBitmap,
                getResources().getDimensionPixelSize(R.dimen.signature_bitmap_width),
                getResources().getDimensionPixelSize(R.dimen.signature_bitmap_height), true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Clears the back stack and shows the day view or the list view, as when Tasks is chosen
     * from the menu.
     */
    private void openTaskList() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isFromDayView) {
            transaction.replace(R.id.nav_container, new TaskDayTimelineViewFragment());
        } else {
            transaction.replace(R.id.nav_container, new TaskListViewFragment());
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditTaskFragment.PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            EditTaskFragment.uploadPicked(this, data.getData(), task.getId());
        }
    }

    @Override
    public void onFileUploadSuccess(FileDocResponse fileDocResponse, Document document, long taskId) {
        EditTaskFragment.keepUploaded(fileDocResponse, document, task.getAttachments(), files, filesAdapter);
    }

    @Override
    public void onFileUploadFailure() {
        Utilities.getInstance().hideProgress();
        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFileClickListener(int fileNo) {
        EditTaskFragment.openFile(getActivity(), new File(files.get(fileNo).getFilePath()));
    }

    @Override
    public void onFileDelete(int fileNo) {
        Document document = files.remove(fileNo);
        task.getAttachments().remove(Integer.valueOf(document.getId()));
        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}

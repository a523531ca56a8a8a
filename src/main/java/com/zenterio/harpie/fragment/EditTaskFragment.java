package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.AddDispatchPhotoAdapter;
import com.zenterio.harpie.adapter.EditTaskStatusAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.FileDownloadListener;
import com.zenterio.harpie.interfaces.FileUploadListener;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.FileDocResponse;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.FileUtil;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets a stored task ("TaskId" argument) to the status given in "TaskStatus" (unsuccessful,
 * damaged, picked up, dropped off, waiting), with notes and files. The status can be changed
 * again through EditTaskStatusFragment. Saving sends the status through TaskUtil and then tells
 * the TaskUpdateListener the task id; leaving without saving tells the BackButtonHandler.
 */
public class EditTaskFragment extends Fragment implements TaskStatusChangeListener,
        EditTaskStatusAdapter.OnStatusChangeListener, AddDispatchPhotoAdapter.FileContentHandlerListener,
        FileUploadListener, FileDownloadListener {

    /**
     * Request code of the file and image pickers; the task screens that take files share it.
     */
    static final int PICK_FILE_REQUEST = 1;

    // Bound by EditTaskFragment_ViewBinding, so these stay package-private.
    TextView taskName;
    TextView addressView;
    TextView statusText;
    ImageView taskStatusIcon;
    RecyclerView filesList;
    EditText notesView;
    Button changeStatus;

    private Unbinder unbinder;
    private Task task;
    private String selectedStatus;
    // The task's documents, stored ones first, then those uploaded on this screen.
    private List<Document> files = new ArrayList<>();
    private AddDispatchPhotoAdapter filesAdapter;
    private TaskUpdateListener taskUpdateListener;
    private BackButtonHandler backButtonHandler;

    /**
     * Told the id of the task once its new status has been saved.
     */
    public interface TaskUpdateListener {
        void onTaskUpdate(long taskId);
    }

    /**
     * Told when the screen is left without saving.
     */
    public interface BackButtonHandler {
        void onBackButtonHandler();
    }

    public EditTaskFragment() {
        // Required empty public constructor
    }

    public void initializeTaskUpdateListener(TaskUpdateListener taskUpdateListener) {
        this.taskUpdateListener = taskUpdateListener;
    }

    public void initializeBackHandler(BackButtonHandler backButtonHandler) {
        this.backButtonHandler = backButtonHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so the chosen status and the uploaded files survive the view being made
        // again.
        if (getArguments() != null) {
            task = SqliteController.getInstance().getTask(getArguments().getString("TaskId"));
            selectedStatus = getArguments().getString("TaskStatus");
        }
        if (TextUtils.isEmpty(selectedStatus)) {
            selectedStatus = task.getStatus();
        }
        for (Integer attachmentId : task.getAttachments()) {
            Document document = SqliteController.getInstance().getAttachmentsForTask(attachmentId);
            if (document != null) {
                files.add(document);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_task, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.update_status), true);
            ((BaseActivity) getActivity()).navigationBack.setText("");
            ((BaseActivity) getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        // As Utilities.handleBackPress, but the back key also tells the BackButtonHandler.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    goBack();
                    return true;
                }
                return false;
            }
        });

        taskName.setText(task.getName());
        addressView.setText(task.getAddress());
        notesView.setText(task.getNotes());
        Utilities.TaskStatus status = Utilities.TaskStatus.valueOf(selectedStatus);
        showStatus(status.name(), status.getBlackStatusIcon());

        filesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filesList.setNestedScrollingEnabled(false);
        filesAdapter = new AddDispatchPhotoAdapter(getActivity(), files, this, true);
        filesList.setAdapter(filesAdapter);
        return view;
    }

    private void showStatus(String statusName, int iconRes) {
        statusText.setText(Utilities.TaskStatus.valueOf(statusName).getDescription());
        taskStatusIcon.setImageResource(iconRes);
    }

    /**
     * The five clickable views bound by EditTaskFragment_ViewBinding.
     */
    public void onViewClicked(View view) {
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.change_status:
                EditTaskStatusFragment editTaskStatusFragment = new EditTaskStatusFragment();
                Bundle args = new Bundle();
                args.putString("TaskId", String.valueOf(task.getId()));
                args.putString("TaskStatus", selectedStatus);
                editTaskStatusFragment.setArguments(args);
                editTaskStatusFragment.initializeTaskStatusChangeListener(this);
                editTaskStatusFragment.show(getActivity().getSupportFragmentManager(), "editTaskStatusAlert");
                break;
            case R.id.add_files_button:
                startActivityForResult(pickFileIntent("*/*"), PICK_FILE_REQUEST);
                break;
            case R.id.add_image:
                startActivityForResult(pickFileIntent("image/*"), PICK_FILE_REQUEST);
                break;
            case R.id.cancelButton:
                goBack();
                break;
            case R.id.saveTaskButton:
                saveTask();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the attachments and sends the chosen status with the notes through TaskUtil. As this
     * screen is showing, TaskUtil hands the change straight back to onTaskStatusChange.
     */
    private void saveTask() {
        Utilities.hideKeyboard(getActivity());
        task.setNotes(notesView.getText().toString());
        SqliteController.getInstance().saveAttachmentsToTask(task);
        TaskUtil.getInstance().sendTaskStatus(getActivity(), task, selectedStatus, this, getActivity());
    }

    private void goBack() {
        backButtonHandler.onBackButtonHandler();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onTaskStatusChange(Task changedTask) {
        TaskUtil.getInstance().onTaskStatusChange(changedTask);
        taskUpdateListener.onTaskUpdate(changedTask.getId());
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A status picked in EditTaskStatusFragment; it is sent only on save.
     */
    @Override
    public void onStatusChanged(String statusName, int iconRes) {
        selectedStatus = statusName;
        showStatus(statusName, iconRes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadPicked(this, data.getData(), task.getId());
        }
    }

    @Override
    public void onFileUploadSuccess(FileDocResponse fileDocResponse, Document document, long taskId) {
        keepUploaded(fileDocResponse, document, task.getAttachments(), files, filesAdapter);
    }

    @Override
    public void onFileUploadFailure() {
        Utilities.getInstance().hideProgress();
        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a file kept on the device, or downloads it first from the files server.
     */
    @Override
    public void onFileClickListener(int fileNo) {
        Document document = files.get(fileNo);
        if (!TextUtils.isEmpty(document.getFilePath()) && new File(document.getFilePath()).exists()) {
            openFile(getActivity(), new File(document.getFilePath()));
        } else {
            new NetworkCall((FileDownloadListener) this).downloadTaskFile(document.getUrl(), document.getFileName(), getActivity());
        }
    }

    /**
     * Takes the file off the task; the change is stored on save.
     */
    @Override
    public void onFileDelete(int fileNo) {
        Document document = files.remove(fileNo);
        if (!TextUtils.isEmpty(document.getId())) {
            task.getAttachments().remove(Integer.valueOf(document.getId()));
        }
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on NetworkCall's background thread: the stored path is kept for next time and the file
     * is opened, both on the UI thread, which also changes the list; once detached, the path is
     * stored here.
     */
    @Override
    public void onFileDownloadSuccess(File file, String url) {
        Runnable storePath = () -> {
            for (Document document : files) {
                if (TextUtils.equals(document.getUrl(), url)) {
                    document.setFilePath(file.getPath());
                    SqliteController.getInstance().upsertTaskFile(document, document.getId(), 1);
                }
            }
        };
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                storePath.run();
                openFile(activity, file);
            });
        } else {
            storePath.run();
        }
    }

    @Override
    public void onFileDownloadFailure(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A picker for files of the given MIME type, for PICK_FILE_REQUEST.
     */
    static Intent pickFileIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * An uploaded file joins the task's attachments and the files shown, under the id the files
     * server gave it.
     */
    static void keepUploaded(FileDocResponse fileDocResponse, Document document, List<Integer> attachments,
                             List<Document> files, AddDispatchPhotoAdapter filesAdapter) {
        Utilities.getInstance().hideProgress();
        document.setId(String.valueOf(fileDocResponse.getId()));
        SqliteController.getInstance().upsertTaskFile(document, document.getId(), 1);
        attachments.add(Integer.valueOf(document.getId()));
        files.add(document);
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * Copies a picked file into the app's files and uploads it for the task (id 0 before the task
     * is sent); the fragment hears the answer as the FileUploadListener.
     */
    static void uploadPicked(Fragment fragment, Uri uri, long taskId) {
        try {
            Document document = copyToAppFiles(fragment.getActivity(), uri);
            Utilities.getInstance().showProgress("Uploading file..", fragment.getActivity());
            new NetworkCall((FileUploadListener) fragment).uploadFiles(document, taskId);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies a picked file into the app's external files folder, where NetworkCall also puts
     * downloads, and describes it as a Document without an id. The type comes from the extension,
     * as for downloaded documents.
     */
    static Document copyToAppFiles(Context context, Uri uri) throws IOException {
        String fileName = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = uri.getLastPathSegment();
        }
        // Only the last name part is kept, so the copy cannot land outside the folder.
        File file = new File(context.getExternalFilesDir(null), new File(fileName).getName());

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("Cannot read " + uri);
        }
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
            outputStream.close();
        }

        String type = FileUtil.getInstance().getFileType(MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
        return new Document("", file.getName(), file.getPath(), type);
    }

    /**
     * Shows a file in whichever app handles its MIME type, or a toast when none does. The file
     * goes by a content URI of the app's FileProvider, which may read it.
     */
    static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.error_device_not_support), Toast.LENGTH_LONG).show();
        }
    }
}

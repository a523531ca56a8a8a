/*
 * Lets the driver build a new task and send it to the server. The destination, the uploaded files
 * and their ids live in fields rather than in the view, because the view is destroyed and rebuilt
 * when the places list replaces this screen and when it pops back. Picked files are copied and
 * uploaded through the shared static helpers of EditTaskFragment, which add each upload to both
 * lists. Saving checks the name and the place, packs everything into a Task with the queued status
 * and passes it to NetworkCall. The outcome returns through the TaskView callbacks, where a
 * success stores the task and pops the screen.
 */
package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.AddDispatchPhotoAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.FileUploadListener;
import com.zenterio.harpie.interfaces.TaskView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.FileDocResponse;
import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a task for the driver: a name, a destination picked from the places list, notes and
 * files. Saving sends it with NetworkCall.dispatchTask; the reply comes back through the TaskView
 * callbacks.
 */
public class CreateTaskFragment extends Fragment implements TaskView, AddDispatchPhotoAdapter.FileContentHandlerListener,
        FileUploadListener {

    /**
     * Request code PlacesListFragment hands back with the chosen place, in its "usertask" mode.
     */
    private static final int PLACE_REQUEST = 2;

    private Unbinder unbinder;
    private EditText nameView;
    private TextView destinationView;
    private EditText notesView;
    // Kept on the fragment, so the destination and the uploaded files outlive the view while the
    // places list is shown.
    private Place selectedPlace;
    private List<Document> files = new ArrayList<>();
    /**
     * Ids that the files server gave to uploads on this screen. keepUploaded adds to this list and
     * to files together, and onFileDelete removes from both, so the two lists stay in step.
     */
    private List<Integer> attachments = new ArrayList<>();
    private AddDispatchPhotoAdapter filesAdapter;
    private NetworkCall networkCall;

    public CreateTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_task, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The cast picks the TaskView constructor, so dispatch replies arrive at the TaskView
        // methods below. A new instance is made each time the view is rebuilt.
        networkCall = new NetworkCall((TaskView) this);

        if (getActivity() != null) {
            // The places list changes the menu highlight, so it is set again on return.
            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.menu_tasks), true);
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

        nameView = view.findViewById(R.id.name);
        destinationView = view.findViewById(R.id.addressView);
        notesView = view.findViewById(R.id.notes);
        // On first show selectedPlace is null and the layout's default text stays. After the
        // places list pops, the place stored in onActivityResult is shown here in the rebuilt
        // view.
        if (selectedPlace != null) {
            destinationView.setText(selectedPlace.getName());
        }

        RecyclerView filesList = view.findViewById(R.id.filesList);
        filesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filesList.setNestedScrollingEnabled(false);
        // The adapter wraps the same files list, so keepUploaded and onFileDelete only need to
        // notify it after changing the list.
        filesAdapter = new AddDispatchPhotoAdapter(getActivity(), files, this, true);
        filesList.setAdapter(filesAdapter);
        return view;
    }

    /**
     * The five clickable views bound by CreateTaskFragment_ViewBinding.
     */
    public void onViewClicked(View view) {
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.changeDestinationButton:
                // The places list hands the tapped place to onActivityResult and pops itself.
                PlacesListFragment placesListFragment = new PlacesListFragment();
                Bundle args = new Bundle();
                args.putString("mode", "usertask");
                placesListFragment.setArguments(args);
                // The target request code routes the chosen place to onActivityResult as
                // PLACE_REQUEST (2). This keeps it apart from file picks, which come back as
                // PICK_FILE_REQUEST (1).
                placesListFragment.setTargetFragment(this, PLACE_REQUEST);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // replace destroys this view, and onDestroyView unbinds it. The fragment itself
                // stays on the back stack, so its fields are still there on return.
                transaction.replace(R.id.nav_container, placesListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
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
     * Needs a name and a destination. The new task is queued at the chosen place, with its
     * position, the notes and the uploaded files.
     */
    private void saveTask() {
        Utilities.hideKeyboard(getActivity());
        // Trimming makes a name of only spaces count as empty, so "   " fails the check just like
        // "".
        if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
            nameView.setError(getString(R.string.error_field_required));
            nameView.requestFocus();
            return;
        }
        if (selectedPlace == null) {
            Toast.makeText(getActivity(), getString(R.string.add_destination_dialog), Toast.LENGTH_LONG).show();
            return;
        }

        Task task = new Task();
        task.setName(nameView.getText().toString().trim());
        task.setPlace(selectedPlace.getId());
        task.setAddress(selectedPlace.getAddress());
        // The task's position is copied from the place's anchor into a new Latlng rather than
        // sharing the anchor object.
        Latlng latlng = new Latlng();
        latlng.setLat(selectedPlace.getAnchor().getLat());
        latlng.setLng(selectedPlace.getAnchor().getLng());
        task.setLatlng(latlng);
        task.setNotes(notesView.getText().toString());
        // The task gets this very list object, so it carries the ids of every file uploaded on
        // this screen up to now.
        task.setAttachments(attachments);
        task.setStatus(Utilities.TaskStatus.queued.name());
        // The result comes back later through onTaskSavedSuccess or onFetchTaskFailure. The screen
        // stays open until one of them runs.
        networkCall.dispatchTask(task, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a places list left without choosing a place, gives no OK result
        // and changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PLACE_REQUEST) {
            // This view is gone while the places list shows; onCreateView shows the place.
            selectedPlace = (Place) data.getSerializableExtra("Place");
        } else if (requestCode == EditTaskFragment.PICK_FILE_REQUEST && data.getData() != null) {
            // Task id 0 is used because the task does not exist on the server yet. The file is
            // tied to the task later through the attachment ids sent with it.
            EditTaskFragment.uploadPicked(this, data.getData(), 0);
        }
    }

    @Override
    public void onFileUploadSuccess(FileDocResponse fileDocResponse, Document document, long taskId) {
        EditTaskFragment.keepUploaded(fileDocResponse, document, attachments, files, filesAdapter);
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
        // Integer.valueOf makes this call remove(Object) rather than remove(int). For a document
        // id of "7", the value 7 is removed, not the element at position 7.
        attachments.remove(Integer.valueOf(document.getId()));
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * The server's copy of the new task is stored, as the task lists store fetched tasks, and
     * the screen is left; the list shows it on return.
     */
    @Override
    public void onTaskSavedSuccess(Task task, long id) {
        // The reply is stored under the id it carries, so the task list sees the task once this
        // screen is popped.
        SqliteController.getInstance().upsertTask(task, id);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onFetchTaskFailure(Integer code, String message) {
        // Without a connection a fixed message is shown; otherwise the server's message follows
        // the error text.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getActivity(), getString(R.string.error_creating_task) + ": " + getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_creating_task) + ": " + message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFetchTaskSuccess() {
        Log.e("Response", "Task list fetched");
    }

    @Override
    public void onNoTaskUpdate() {
        Log.e("Response", "No Task Updated");
    }

    @Override
    public void showProgress(boolean show) {
        // The show flag is not read, so any call opens the progress dialog. hideProgress closes
        // it.
        Utilities.getInstance().showProgress("Sending Task..", getActivity());
    }

    @Override
    public void hideProgress() {
        Utilities.getInstance().hideProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs each time the view is dropped, including when the places list replaces it. The
        // next onCreateView binds again.
        unbinder.unbind();
    }
}

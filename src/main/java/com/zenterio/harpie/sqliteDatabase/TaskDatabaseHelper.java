/*
 * Maps the Tasks and task_files tables to Task and Document objects, working on the db handle
 * inherited from BaseDatabase. Writes arrive as ready-made ContentValues keyed by the id column.
 * Upserts query for the row first, then update or insert, while updateTask and
 * updateAttachmentsList only change rows that already exist. Most readers run one query, walk the
 * cursor, and hand each row to getTask or getAttachment, skipping a row whose mapping throws.
 * Attachment ids and V are stored as JSON integer arrays and references as a JSON object, all
 * decoded with the shared Gson from Utilities.
 */
package com.zenterio.harpie.sqliteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.References;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.FileUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TaskDatabaseHelper extends BaseDatabase {
    public TaskDatabaseHelper() {
        super(Utilities.getContext());
    }

    /**
     * Updates the Tasks row with this id, or inserts values when none exists. The id argument is
     * used only for the lookup and the update filter, so values must carry its own id column for
     * an inserted row to get that id.
     */
    public void upsertTask(ContentValues values, long id) {
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("Tasks", values, "id = '" + id + "'", null);
        } else {
            result = db.insert("Tasks", null, values);
        }

        cursor.close();
        // insert returns -1 on failure, while update returns the number of rows changed, which is
        // never -1.
        if (result == -1) {
            Log.d("SqliteHelper", "failed to save data!");
        } else {
            Log.d("SqliteHelper", "save data successful");
        }
    }

    /**
     * Removes only the Tasks row; task_files rows are not touched, and a missing id does nothing.
     */
    public void deleteTask(int taskId) {
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{String.valueOf(taskId)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            db.delete("Tasks", "id = ?", new String[]{String.valueOf(taskId)});

        }
        cursor.close();
    }

    /**
     * Returns every task except cancelled ones, and keeps completed tasks only when they were
     * completed on the device's current day. Status checks here ignore case. A row that throws
     * while being mapped or date-checked is left out.
     */
    public List<Task> getAllTasks() {
        List<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, null, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);

                    if (!task.getStatus().equalsIgnoreCase("cancelled")) {
                        if (task.getStatus().equalsIgnoreCase("completed") && !TextUtils.isEmpty(task.getCompleted())) {

                            Date dateCompleted = TimeUtil.getDate(task.getCompleted(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            Date yourDate = null;
                            // Formatting to day, month and year and parsing back drops the time of
                            // day, leaving local midnight of the completion day. For example, a
                            // task completed at 18:45 yesterday becomes yesterday 00:00, fails
                            // isToday and is not added.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                            String dateInString = sdf.format(dateCompleted);

                            try {
                                yourDate = sdf.parse(dateInString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // If the parse failed, yourDate is still null and getTime throws, so
                            // the outer catch drops this task.
                            boolean today = DateUtils.isToday(yourDate.getTime());

                            if (today) {
                                taskList.add(task);
                            }
                        } else {
                            // Non-completed tasks, and completed tasks with an empty completed
                            // time, are kept regardless of date.
                            taskList.add(task);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;
    }

    /**
     * Same query-then-update-or-insert pattern as upsertTask, but on task_files and keyed by the
     * attachment id as text. values must include id for an insert to carry it.
     */
    public void upsertTaskAttachments(ContentValues values, String attachmentId) {
        Cursor cursor = db.query("task_files", null, "id = ?", new String[]{attachmentId}, null, null, null);

        long result;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("task_files", values, "id = ?", new String[]{attachmentId});
        } else {
            result = db.insert("task_files", null, values);
        }

        cursor.close();
        if (result == -1) {
            Log.d("task files", "failed to save data!");
        } else {
            Log.d("task files", "save data successful");
        }
    }

    /**
     * Selects task_files rows whose id column equals taskId and returns their ids. Each id is read
     * as text and parsed, so a non-numeric value is printed and skipped, and no match gives an
     * empty list.
     */
    public List<Integer> getAttachmentIds(long taskId) {
        List<Integer> taskFileList = new ArrayList<>();
        Cursor cursor = db.query("task_files", new String[]{"id"}, "id = ?",
                new String[]{String.valueOf(taskId)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    taskFileList.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskFileList;
        }
        cursor.close();
        return taskFileList;
    }

    /**
     * Empties Tasks first, then task_files; each delete is a separate statement.
     */
    public void clearTaskList() {
        db.delete("Tasks", null, null);
        db.delete("task_files", null, null);

    }

    /**
     * Collects the ids of rows whose deleted column matches 1; the list is empty when none match.
     */
    public List<Long> getDeletedTasks() {
        List<Long> idList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "deleted = ?", new String[]{String.valueOf(1)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    idList.add(cursor.getLong(cursor.getColumnIndex("id")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return idList;
        }
        cursor.close();
        return idList;
    }

    /**
     * True only when a row has both this id and deleted = 1, so a missing task and a task that is
     * not flagged both give false.
     */
    public boolean isTaskDeleted(long taskId) {
        Cursor cursor = db.query("Tasks", null, "deleted =? AND id =?", new String[]{String.valueOf(1), String.valueOf(taskId)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Returns tasks whose status equals the argument exactly as SQLite compares it; a row that
     * fails to map is skipped.
     */
    public ArrayList<Task> getTaskList(String status) {
        ArrayList<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status = ?", new String[]{status}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    taskList.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;
    }

    @SuppressWarnings("unchecked")
    private Task getTask(Cursor cursor) {
        Task task = new Task();
        task.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // Any value other than 1, including 0, maps to not deleted.
        if(cursor.getInt(cursor.getColumnIndex("deleted")) == 1){
            task.setDeleted(true);
        }else{
            task.setDeleted(false);
        }
        task.setCreated(cursor.getString(cursor.getColumnIndex("created_time")));
        task.setAsset(cursor.getInt(cursor.getColumnIndex("asset_id")));
        task.setName(cursor.getString(cursor.getColumnIndex("name")));
        task.setReference(cursor.getString(cursor.getColumnIndex("reference")));
        String attachmentData = cursor.getString(cursor.getColumnIndex("attachments"));
        // attachments holds a JSON array such as "[12,40]", which becomes the list [12, 40]; an
        // empty or null value leaves the attachments unset on the Task.
        if (!TextUtils.isEmpty(attachmentData)) {
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            List<Integer> idList = Utilities.getInstance().getGson().fromJson(attachmentData, type);
            task.setAttachments(idList);
        }
        task.setCompany(cursor.getInt(cursor.getColumnIndex("company_id")));
        task.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        task.setPlace(cursor.getInt(cursor.getColumnIndex("places")));
        Latlng latlng = new Latlng();
        latlng.setLat(cursor.getDouble(cursor.getColumnIndex("latitude")));
        latlng.setLng(cursor.getDouble(cursor.getColumnIndex("longitude")));
        task.setLatlng(latlng);
        task.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        task.setEta(cursor.getString(cursor.getColumnIndex("eta")));
        task.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        task.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        task.setInstructions(cursor.getString(cursor.getColumnIndex("instructions")));
        task.setArrived(cursor.getString(cursor.getColumnIndex("arrived")));
        task.setCompleted(cursor.getString(cursor.getColumnIndex("completed")));
        task.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        task.setSignatory(cursor.getString(cursor.getColumnIndex("signatory")));

        String vData = cursor.getString(cursor.getColumnIndex("V"));
        // V uses the same JSON integer array format as attachments and is likewise left unset when
        // empty.
        if (!TextUtils.isEmpty(vData)) {
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            List<Integer> idList = Utilities.getInstance().getGson().fromJson(vData, type);
            task.setV(idList);
        }

        // The references are read into References with Gson, then turned back into a map by
        // Gson, so the keys stay the labels References names ("Waybill", "PO Number").
        String referenceData = cursor.getString(cursor.getColumnIndex("references_list"));
        if (!TextUtils.isEmpty(referenceData)) {
            References references = Utilities.getInstance().getGson().fromJson(referenceData, References.class);
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();

            Map<String, String> referenceMap = Utilities.getInstance().getGson().fromJson(Utilities.getInstance().getGson().toJsonTree(references), mapType);

            task.setReferences(referenceMap);
        }
        return task;
    }

    /**
     * Excludes five finished or pending statuses. A row with a NULL status fails every != test in
     * SQL, so it is not returned either.
     */
    public ArrayList<Task> getCurrentTaskList() {
        ArrayList<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status !=? AND status !=? AND status !=? AND status !=? AND status !=?",
                new String[]{"unsuccessful", "damaged", "queued", "completed", "cancelled"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    taskList.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;
    }

    /**
     * Despite the list name, it holds tasks that are either completed or cancelled.
     */
    public ArrayList<Task> getCancelledTaskList() {
        ArrayList<Task> cancelledTask = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status =? OR status =?",
                new String[]{"completed", "cancelled"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    cancelledTask.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return cancelledTask;
        }
        cursor.close();
        return cancelledTask;
    }

    /**
     * Unlike upsertTask, a missing id is never inserted; the code only logs a failure and writes
     * nothing.
     */
    public void updateTask(ContentValues values, long id) {
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("Tasks", values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            result = -1;
        }
        if (result == -1) {
            Log.d("SqliteHelper", "failed to update data!");
        } else {
            Log.d("SqliteHelper", "update data successful");
        }
        cursor.close();
    }

    /**
     * Returns tasks whose status is none of onRoute, waiting or arrived. NULL statuses are again
     * excluded by the != comparisons.
     */
    public ArrayList<Task> getValidTaskList() {
        ArrayList<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status !=? AND status !=? AND status !=?",
                new String[]{"onRoute", "waiting", "arrived"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    taskList.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;

    }

    // Check started delivery or not
    public boolean IsDelieveryModeON() {
        // True as soon as one row has any other status. For example, a single task with status
        // "queued" makes this true, while a table holding only completed and cancelled tasks makes
        // it false.
        Cursor cursor = db.query("Tasks", null, "status !=? AND status !=? AND status !=?"
                , new String[]{"unsuccessful", "completed", "cancelled"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Looks up task_files rows whose id equals taskId and maps only the first one. Returns null
     * when nothing matches or when mapping throws.
     */
    public Document getAttachmentsForTask(long taskId) {

        Cursor cursor = db.query("task_files", null, "id = ?", new String[]{String.valueOf(taskId)}, null, null, null);
        // check if row exists or not
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                Document file = getAttachment(cursor);
                cursor.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return null;
        }
        cursor.close();
        return null;
    }

    @SuppressWarnings("unchecked")
    private Document getAttachment(Cursor cursor) {
        Document document = new Document();
        document.setId(cursor.getString(cursor.getColumnIndex("id")));
        document.setFileName(cursor.getString(cursor.getColumnIndex("name")));


        String path;

        // fall back to the file name when no local path is stored
        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("path")))) {
            path = cursor.getString(cursor.getColumnIndex("name"));
        } else {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }

        // The extension comes from the path, or from the name when no path is stored. For example,
        // "invoice.pdf" gives "pdf", which FileUtil turns into the type stored on the Document.
        String type = MimeTypeMap.getFileExtensionFromUrl(new File(path).getPath());
        String imageType = FileUtil.getInstance().getFileType(type);
        document.setType(imageType);
        // The stored path column is kept as it is, even when it is empty and the type came from
        // the name.
        document.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
        document.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        return document;
    }

    /**
     * Returns the stored path for this attachment id. It returns "" when there is no row or the
     * read throws, and the raw column value, possibly null, otherwise.
     */
    public String getFilePath(String id) {
        Cursor cursor = db.query("task_files", new String[]{"path"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            String link = "";
            try {
                link = cursor.getString(cursor.getColumnIndex("path"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return link;
        }
        cursor.close();
        return "";
    }

    /**
     * Writes values, usually the attachments JSON, to an existing task only; a missing task is
     * logged as a failure and nothing is inserted.
     */
    public void updateAttachmentsList(ContentValues values, long taskId) {
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{String.valueOf(taskId)}, null, null, null);

        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = db.update("Tasks", values, "id = ?", new String[]{String.valueOf(taskId)});
        } else {
            result = -1;
        }
        if (result == -1) {
            Log.d("SqliteHelper", "failed to update data!");
        } else {
            Log.d("SqliteHelper", "update data successful");
        }
        cursor.close();
    }

    /**
     * Maps every matching row and returns the last one. It returns null when no row matches or
     * when mapping threw.
     */
    public Task getParticularTask(String taskId) {
        Task task = null;
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{taskId}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    task = getTask(cursor);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return task;
        }
        cursor.close();
        return task;
    }

    /**
     * Removes only the first occurrence of attachmentId from the task's attachment ids and writes
     * the list back. A non-numeric attachmentId makes Integer.parseInt throw NumberFormatException.
     */
    public void deleteTaskAttachment(long taskId, String attachmentId) {

        // The row's attachments JSON is decoded, the first equal id is removed, and the shortened
        // array is written back. If no id matches, or the task has no attachments, nothing is
        // written.
        Cursor cursor = db.query("Tasks", null, "id = ?", new String[]{String.valueOf(taskId)}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            String attachmentData = cursor.getString(cursor.getColumnIndex("attachments"));
            List<Integer> attachmentsDatabase = new ArrayList<>();
            if (!TextUtils.isEmpty(attachmentData)) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                List<Integer> idList = Utilities.getInstance().getGson().fromJson(attachmentData, type);

                attachmentsDatabase.addAll(idList);
                for (int i = 0; i < attachmentsDatabase.size(); i++) {

                    // Integer.parseInt runs on every pass, and the Integer from the list is
                    // unboxed for the == comparison, so values compare by number.
                    if (attachmentsDatabase.get(i) == Integer.parseInt(attachmentId)) {
                        attachmentsDatabase.remove(i);
                        ContentValues values = new ContentValues();
                        values.put("attachments", Utilities.getInstance().getGson().toJson(attachmentsDatabase));
                        // The update happens inside the loop, right after the removal, and the
                        // break stops the scan once that single write is done.
                        db.update("Tasks", values, "id = ?", new String[]{String.valueOf(taskId)});
                        break;
                    }
                }
            }
            cursor.close();
            return;
        }
        cursor.close();
    }

    /**
     * Returns tasks whose status is neither completed nor damaged; cancelled and NULL-status rows
     * are handled by the same SQL rules as the other != filters.
     */
    public ArrayList<Task> getValidIncompleteTask() {
        ArrayList<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status !=? AND status !=?",
                new String[]{"completed", "damaged"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    taskList.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;
    }

    /**
     * Returns only the rows whose status is exactly "completed", with no filter on completion
     * date.
     */
    public ArrayList<Task> getcompletedTaskList() {
        ArrayList<Task> taskList = new ArrayList<>();
        Cursor cursor = db.query("Tasks", null, "status = ? ", new String[]{"completed"}, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    Task task = getTask(cursor);
                    taskList.add(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return taskList;
        }
        cursor.close();
        return taskList;
    }

    private List<Task> getAllTasksList() {
        // to filter completed tasks by completed date
        Date todayDate = null;

        if (getAllTasks().size() > 0) {
            for (int i = 0; i < getAllTasks().size(); i++) {
                Task task = getAllTasks().get(i);
                if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())) {
                    Date dateCompleted;

                    if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name()) && !TextUtils.isEmpty(task.getCompleted())) {
                        dateCompleted = TimeUtil.getDate(task.getCompleted(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    } else {
                        dateCompleted = null;
                    }
                    try {
                        SimpleDateFormat formattedTime = new SimpleDateFormat("dd MMM yyyy");
                        String completeTimeToday = formattedTime.format(dateCompleted);

                        todayDate = formattedTime.parse(completeTimeToday);

                        if (todayDate != null && !DateUtils.isToday(todayDate.getTime())) {
                            getAllTasks().remove(i);
                            i--;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return getAllTasks();
    }
}

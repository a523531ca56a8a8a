/*
 * Binds a list of Document objects to photo_gallery_layout rows, each showing the file name, a
 * type icon and an optional delete icon. Taps on the name or the delete icon go to the
 * FileContentHandlerListener with the row index, so the list's owner decides what to open or
 * remove. The icon comes from parsing the document's type string into FileType, and any type that
 * cannot be parsed gets a generic grey file drawable. The adapter reads the caller's list
 * directly, so the owner must notify the adapter after changing that list.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.singleton.FileType;

import java.util.List;

public class AddDispatchPhotoAdapter extends RecyclerView.Adapter<AddDispatchPhotoAdapter.ViewHolder> {

    private Context context;
    private List<Document> files;
    private FileContentHandlerListener fileContentHandlerListener;
    /**
     * Set once at construction and applied to every row alike.
     */
    private boolean isDeleteIconShow;

    public AddDispatchPhotoAdapter(Context context, List<Document> files, FileContentHandlerListener fileContentHandlerListener, boolean isDeleteIconShow) {
        this.context = context;
        this.files = files;
        this.fileContentHandlerListener = fileContentHandlerListener;
        this.isDeleteIconShow = isDeleteIconShow;
    }

    @Override
    public AddDispatchPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_gallery_layout, parent, false);
        return new AddDispatchPhotoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddDispatchPhotoAdapter.ViewHolder holder, final int position) {

        holder.file_name.setText(files.get(position).getFileName());

        if (isDeleteIconShow) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // The index sent to the listener is the one captured when this row was bound, so the owner
        // should notify the adapter after a removal so that later taps carry current indices.
        holder.delete.setOnClickListener(v -> {
            fileContentHandlerListener.onFileDelete(position);
        });
        holder.file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileContentHandlerListener.onFileClickListener(position);
            }
        });
        Log.e("type", ":: " + files.get(position).getType());
        FileType fileType = null;
        // Enum valueOf is case-sensitive and rejects unknown names with IllegalArgumentException
        // and a null name with NullPointerException. Both are caught, leaving fileType null. For
        // example, "IMAGE" yields file_image_grey, but "image" is rejected and keeps the default
        // icon.
        try {
            fileType = FileType.valueOf(files.get(position).getType());
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e("type", "unknown file type", e);
        }
        // Default icon, used when the type is unparsed or has no case below.
        int image_id = R.drawable.file_alt_grey;
        if (fileType != null) switch (fileType) {
            case ARCHIVE:
                image_id = R.drawable.file_archive;
                break;
            case AUDIO:
                image_id = R.drawable.file_audio;
                break;
            case INVOICE:
                image_id = R.drawable.file_invoice;
                break;
            case PDF:
                image_id = R.drawable.file_pdf;
                break;
            case IMAGE:
                image_id = R.drawable.file_image_grey;
                break;
            case SPREADSHEET:
                image_id = R.drawable.file_spreadsheet;
                break;
            case VIDEO:
                image_id = R.drawable.file_video;
                break;
            default:
                break;
        }

        if (image_id != -1) {
            holder.type.setImageDrawable(context.getDrawable(image_id));
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView type;
        private TextView file_name;
        private ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            file_name = itemView.findViewById(R.id.file_name);
            delete = itemView.findViewById(R.id.deleteIcon);
        }
    }

    /**
     * Both callbacks receive the adapter position of the tapped row as fileNo.
     */
    public interface FileContentHandlerListener {
        void onFileClickListener(int fileNo);

        void onFileDelete(int fileNo);
    }
}

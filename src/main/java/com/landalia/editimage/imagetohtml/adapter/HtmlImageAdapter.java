/*
 * RecyclerView adapter over a list of HtmlImageEntity rows. Each row shows the title and the
 * picture that Glide loads from imgPath, and a tap opens the stored page in HtmlWebViewActivity
 * with all of the row's fields. The list is held by reference, so a caller that changes it must
 * notify the adapter.
 */
package com.landalia.editimage.imagetohtml.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landalia.editimage.imagetohtml.HtmlWebViewActivity;
import com.landalia.editimage.room.entity.HtmlImageEntity;
import com.yctpscqapp.R;

import java.util.List;

/** Rows of saved pages; a tap opens the page. */
public class HtmlImageAdapter extends RecyclerView.Adapter<HtmlImageAdapter.Holder> {
    private final Context context;
    private final List<HtmlImageEntity> list;

    public HtmlImageAdapter(Context context, List<HtmlImageEntity> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_html_image, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        // e is effectively final, so the click lambda captures this row's entity; a recycled
        // holder gets a fresh listener on its next bind.
        HtmlImageEntity e = list.get(position);
        h.title.setText(e.title);
        // Glide binds the load to the context's lifecycle and cancels any earlier request on the
        // reused ImageView.
        Glide.with(context).load(e.imgPath).into(h.img);
        h.itemView.setOnClickListener(v -> HtmlWebViewActivity.start(context,
                e.htmlPath, e.imgPath, e.title, e.content, e.htmlName));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the two child views so that binding does not repeat findViewById.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView img;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_item_title);
            img = v.findViewById(R.id.iv_item_img);
        }
    }
}

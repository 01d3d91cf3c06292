/*
 * Grid adapter for picking up to maxImageCount pictures, showing one tile per PictureBean and,
 * while below the limit, a trailing add tile. Taps on the add tile or a delete icon go to the
 * listener set through this class's own setOnItemClickListener, or otherwise to choosePicture and
 * showDeleteDialog here. Tapping a picture opens a detail screen. The list is kept by reference
 * and changed in place on delete, so the caller sees removals.
 */
package com.selnevel.www.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selnevel.www.R;
import com.selnevel.www.base.bean.PictureBean;
import com.selnevel.www.http.util.NetURL;
import com.selnevel.www.ui.mine.PictrueDetailActivity;
import com.selnevel.www.utils.PictureChooseUtils;
import com.selnevel.www.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter<PictureAdapter.ViewHolder> {
    private Context mContext;

    private List<PictureBean> list;
    private int maxImageCount = 0;

    public PictureAdapter(Context context, List<PictureBean> list, int maxImageCount) {
        this.mContext = context;
        this.list = list;
        this.maxImageCount = maxImageCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.e("tag", "onBindViewHolder:" + position);
        holder.tv_error.setVisibility(View.GONE);
        holder.iv_delete.setVisibility(View.GONE);
        // The add tile is the slot right after the last picture and exists only below the limit;
        // with maxImageCount 9 and 3 pictures, getItemCount is 4 and position 3 shows the add
        // icon.
        if (list.size() < maxImageCount && position == list.size()) {
            holder.iv_image.setImageResource(R.mipmap.ic_img_add);
        } else {
            holder.iv_delete.setVisibility(View.VISIBLE);
            // A non-empty url is loaded relative to the API host; otherwise the local path is
            // loaded.
            Glide.with(mContext).load(!TextUtils.isEmpty(list.get(position).url)
                    ? NetURL.INSTANCE.getAPI_HOST() + list.get(position).url
                    : list.get(position).path).into(holder.iv_image);
        }
        // Attached even on the add tile, where the icon is hidden; position is captured at bind
        // time, which is why removals must refresh later rows.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.showDeleteDialog(position);
                } else showDeleteDialog(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tag", "onClick:" + position);
                // Matches the add tile; when the list is full no item has this position.
                if (position == list.size()) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.choosePicture(position);
                    } else choosePicture();
                } else {
                    // Addresses are built as in binding, so the detail screen gets every picture,
                    // opened at the tapped index.
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        PictureBean bean = list.get(i);
                        if (!TextUtils.isEmpty(bean.url)) {
                            imageUrls.add(NetURL.INSTANCE.getAPI_HOST() + bean.url);
                        } else imageUrls.add(bean.path);
                    }
                    PictrueDetailActivity.Companion.launch(mContext, imageUrls, position, 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list.size() == maxImageCount) {
            return list.size();
        }
        return list.size() + 1;
    }

    public void choosePicture() {
        // Requires mContext to be an Activity, or the cast throws ClassCastException.
        PictureChooseUtils.showDialog((Activity) mContext);
    }

    public void showDeleteDialog(int position) {
        // Removes at once without asking; the range refresh rebinds rows from position onward so
        // their captured positions match the shortened list.
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        // Once the last picture is gone, an empty string is posted on the "delete" LiveEventBus
        // channel.
        if (position == 0 && list.size() < 1) {
            LiveEventBus.get().with("delete").postValue("");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_image;
        ProgressBar progress_bar;
        TextView tv_error;
        ImageView iv_delete;

        public ViewHolder(View view) {
            super(view);
            iv_image = (RoundImageView) view.findViewById(R.id.iv_image);
            progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            tv_error = (TextView) view.findViewById(R.id.tv_error);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Separate from BaseAdapter's listener of the same name; only this one is consulted by the
     * click handlers above.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void choosePicture(int position);

        void showDeleteDialog(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}

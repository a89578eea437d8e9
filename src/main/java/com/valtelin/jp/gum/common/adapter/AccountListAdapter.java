/*
 * Backs a list of User accounts that updateList appends one at a time, and marks one of them
 * current by its idUser. getView fills a recycled row with the name and loads the icon through
 * Glide with a Basic authorization header and no caching. When the icon string is empty, it greys
 * out the icon instead, and it checks the box of the current user. Item ids are list positions.
 */
package com.valtelin.jp.gum.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.views.RoundImageView;

import java.util.ArrayList;

import jp.zennorex.http.client.util.Base64;

public class AccountListAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<User> usersList;
    private LayoutInflater inflater;
    /**
     * Stays -1 until setCurrent is called, so until then no row is checked.
     */
    private int currentId = -1;


    // コンストラクタ
    public AccountListAdapter(Activity activity) {
        mActivity = activity;
        usersList = new ArrayList<>();
        inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // リスト要素の更新
    public void updateList(User user) {
        L.d("name:" + user.name);
        // Appends without a duplicate check and does not call notifyDataSetChanged.
        usersList.add(user);
    }

    public void setCurrent(User user) {
        L.d("name:" + user.idUser);
        this.currentId = user.idUser;
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public User getItem(int position) {
        return usersList.get(position);
    }

    public boolean isCorrentUser(int position) {
        User user = usersList.get(position);
        // Current-ness is decided by idUser, not by position or object identity.
        return currentId == user.idUser;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the recycled row when one is given, so each field below must be set on every
            // call.
            convertView = inflater.inflate(R.layout.row_accpunt, null);
        }

        User user = usersList.get(position);

        TextView name = (TextView) convertView.findViewById(R.id.row_acount_name);
        name.setText(user.name);
        RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.row_acount_icon);

        if (!user.icon.equals("")) {

            String basicSource = "BASIC_AUTH_USER:BASIC_AUTH_PASSWORD";
            // The fixed credential string is Base64 encoded and sent as "basic <encoded>" in the
            // Authorization header of the icon request.
            String basicCrypt = Base64.encodeBytes(basicSource.getBytes());

            GlideUrl glideUrl=new GlideUrl(user.icon,
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", "basic " + basicCrypt)
                            .build());

            // Disk and memory caching are both off, so the icon is fetched again on each bind.
            Glide.with(mActivity)
                    .load(glideUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(icon);
        } else {
            // Clearing cancels any load still pending on a recycled view, so another user's icon
            // cannot land on this row.
            Glide.clear(icon);
            icon.setColorResource(R.color.grey);
        }

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.row_acount_check);
        // The box is set both ways because a recycled row keeps its old check state.
        if (currentId == user.idUser) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        return convertView;
    }
}

/*
 * Builds pager pages for playlist banners, each showing the name, description, song count and
 * cover image. The page background gets a gradient taken from the cover's vibrant color, which
 * PaletteTask computes after loading the bitmap off the main thread. A page tap passes its
 * position to MediaHelper.handleClick, and MediaHelper is built with clickListener, whose onPlay
 * opens SongByCatActivity for the banner at that position. The banners list both sizes the pager
 * and supplies each page's data.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import androidx.palette.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Playlist;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedPagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends EnchantedPagerAdapter {

    private Context context;
    private ArrayList<Playlist> banners;
    private LayoutInflater inflater;
    private MediaHelper utils;

    public BannerPagerAdapter(Context context, ArrayList<Playlist> banners) {
        super(banners);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.banners = banners;
        // clickListener is a field initializer, which Java runs before this constructor body, so
        // it is already set when passed here.
        utils = new MediaHelper(context, clickListener);
    }

    PlayCallback clickListener = new PlayCallback() {
        @Override
        public void onPlay(int position, String action) {
            // Sends the banner type string with the id, name and songs of the banner at the given
            // position, so the position must index banners.
            Intent i = new Intent(context, SongByCatActivity.class);
            i.putExtra("type", context.getString(R.string.banner));
            i.putExtra("id", banners.get(position).getId());
            i.putExtra("name", banners.get(position).getName());
            i.putExtra("songs", banners.get(position).getSongs());
            context.startActivity(i);
        }
    };

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page after a data change
        // instead of keeping stale views.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.layout_home_banner, container, false);

        TextView title = (TextView) itemView.findViewById(R.id.tv_home_banner);
        TextView description = (TextView) itemView.findViewById(R.id.tv_home_banner_desc);
        TextView songCount = (TextView) itemView.findViewById(R.id.tv_home_banner_total);
        ImageView cover = (ImageView) itemView.findViewById(R.id.iv_home_banner);
        ImageView trending = (ImageView) itemView.findViewById(R.id.iv3);
        View view = itemView.findViewById(R.id.view_home_banner);

        trending.setColorFilter(Color.WHITE);

        title.setText(banners.get(position).getName());
        description.setText(banners.get(position).getDescription());
        songCount.setText(banners.get(position).getSongCount() + " " +
                context.getString(R.string.songs));

        Picasso.get()
                .load(banners.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_song)
                .into(cover);
        // One task per page: the bitmap is fetched in the background and the gradient is applied
        // to this page's view once it arrives.
        new PaletteTask(view,title).execute(banners.get(position).getImageUrl());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.handleClick(position, "");
            }
        });

        // The tag carries the page position, so page 2 is tagged "ENCHANTED_VIEWPAGER_POSITION2".
        itemView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the itemView returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public int getCount() {
        return banners.size();
    }


    public class PaletteTask extends AsyncTask<String, String, String> {

        Bitmap bitmap;
        View view;
        TextView title;

        PaletteTask(View view,TextView title){
            this.view = view;
            this.title = title;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and only stores the bitmap; all view work waits for
            // onPostExecute on the main thread.
            bitmap = utils.getBitmapFromUrl(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Any exception while building the palette is printed and the page keeps its current
            // background.
            try {
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Falls back to 0, fully transparent, when the image has no vibrant
                        // swatch; the gradient then runs from that color to transparent black.
                        int color = palette.getVibrantColor(0);
                        view.setBackground(utils.getGradientDrawable(color, Color.parseColor("#00000000")));
                    }
                });
                super.onPostExecute(s);
            } catch(Exception ignore){
                ignore.printStackTrace();
            }
        }
    }
}

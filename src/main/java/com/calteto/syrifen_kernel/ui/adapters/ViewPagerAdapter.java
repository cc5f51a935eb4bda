/*
 * Supplies banner pages to a ViewPager from a list that may be null, which counts as empty. Each
 * page inflates custom_layout and loads the banner's trimmed image URL with Glide. On a tap it
 * records the click through AnalyticsHelper with the station id and banner identifier, then opens
 * the banner link, if any, with ACTION_VIEW. The inflated view itself is the page's key object, so
 * isViewFromObject compares by identity and destroyItem removes that view.
 */
package com.calteto.syrifen_kernel.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.model.Banner;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;

import java.util.List;
import java.util.Objects;

public class ViewPagerAdapter extends PagerAdapter {
    List<Banner> banners;
    Context context;
    LayoutInflater mLayoutInflater;
    String stationId;

    public ViewPagerAdapter(final Context context, final String stationId, final List<Banner> banners) {
        this.stationId = stationId;
        this.context = context;
        this.banners = banners;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (banners == null) ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast expects custom_layout's root to be a LinearLayout, since instantiateItem
        // returns that root as the key.
        return view == ((LinearLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching it, so the explicit addView below adds it exactly
        // once.
        final View itemView = mLayoutInflater.inflate(R.layout.custom_layout, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);




        // trim strips stray whitespace around the URL before Glide loads it.
        String imageUrl = banners.get(position).getImage().trim();
        Glide.with(itemView).load(imageUrl).into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.bannerClick(itemView.getContext(), stationId,
                        banners.get(position).getBannerIdentifier());
                // The click is counted even when the banner has no link.
                if (banners.get(position).getLink() != null){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(banners.get(position).getLink()));
                    try {
                        itemView.getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        return;
                    }
                }
            }
        });

        // A null container throws NullPointerException here, before anything is added.
        Objects.requireNonNull(container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // removeView undoes the addView from instantiateItem.
        container.removeView((LinearLayout) object);
    }
}

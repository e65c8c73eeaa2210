/*
 * Binds QuitGame items to rows of a HorizontalListView, each with an image, a title cut to five
 * characters and a discount text. Each bind tags the row's ImageView with the image URL and starts
 * an ImageTask. The task downloads the bitmap on a background thread and then, on the UI thread,
 * searches the list view for the view carrying that URL as its tag. The list view itself is
 * captured from the parent of the first getView call. A download that finishes after its row has
 * moved to another URL finds no match and is dropped.
 */
package com.belvotia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.bean.QuitGame;
import com.belvotia.util.HorizontalListView;
import com.belvotia.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class QuitGameAdapter extends BaseAdapter {
    private ArrayList<QuitGame> list;
    private Activity context;
    /**
     * Set from the first getView call and read by every ImageTask, so no task can run before a row
     * has been bound.
     */
    private HorizontalListView listview;

    public QuitGameAdapter(Activity context, ArrayList<QuitGame> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {


        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (listview == null) {
            // The cast assumes the adapter is attached to a HorizontalListView; any other parent
            // throws ClassCastException.
            listview = (HorizontalListView) parent;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(Util.getResID(context, "ledi_quit_dialog_new_item", "layout"), null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(Util.getResID(context, "num1", "id"));
            holder.title = (TextView) convertView.findViewById(Util.getResID(context, "text1", "id"));
            holder.discount = (TextView) convertView.findViewById(Util.getResID(context, "discount", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuitGame t = list.get(position);
        String title = t.getName();
        // Titles longer than five characters are cut, for example "ABCDEFG" becomes "ABCDE", while
        // shorter names are left as they are. A null name throws.
        if (title.length() > 5) {
            title = title.substring(0, 5);
        }

        holder.title.setText(title);
        // The URL tag is the key that onPostExecute uses to find where the downloaded image goes.
        holder.iv.setTag(t.getImg());
        holder.discount.setText(t.getDiscount());

        // A download starts on every bind, including rebinds of a reused row showing the same URL.
        new ImageTask().execute(t.getImg());

        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView title, discount;
    }

    class ImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the UI thread sees the value.
         */
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first parameter is used.
            imageUrl = params[0];

            return downloadImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            BitmapDrawable bd = new BitmapDrawable(listview.getResources(), bitmap);
            // findViewWithTag matches by equals and returns the first view found, or null when no
            // row currently shows this URL.
            ImageView iv = (ImageView) listview.findViewWithTag(imageUrl);
            if (iv != null) {
                iv.setImageDrawable(bd);
            }

        }

        private Bitmap downloadImage() {
            Bitmap bitmap = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // A connection gets 5 seconds to open and then 10 seconds between reads.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                // decodeStream returns null when the bytes cannot be decoded, and the null passes
                // on to onPostExecute.
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // con stays null when the URL cannot be parsed, so disconnect runs only for a
                // connection that was actually opened.
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }
}

/*
 * Fills list rows that pair a text with an icon file from app storage and a typeface loaded from
 * the assets. Three parallel arrays are read at the same position: the row texts, the icon file
 * names and the bold flags. The row count comes from the text array alone.
 */
package com.syretor.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class ImageAndTextAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private String[] mStrings;
    /**
     * Both arrays run parallel to mStrings and must be at least as long, since every position up
     * to getCount is read from them.
     */
    private String[] mIcons;
    private String[] bold;
    /**
     * Name of the subfolder under the files directory that holds the icon files.
     */
    private String type="";
    private int mViewResourceId;
    Context ctx;

    public ImageAndTextAdapter(Context ctx, int viewResourceId, String[] strings, String[] icons, String Type,String[] Bold) {
        super(ctx, viewResourceId, strings);
        this.ctx = ctx;
        this.type=Type;
        this.bold=Bold;


        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStrings = strings;
        mIcons = icons;
        this.mViewResourceId = viewResourceId;
    }
    @Override
    public int getCount()
    {
        // Counts only mStrings, which is why the icon and bold arrays must match its length.
        return mStrings.length;
    }
    @Override
    public String getItem(int position)
    {
        return mStrings[position];
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated for each call with no parent, and no earlier row is reused.
        View view = mInflater.inflate(mViewResourceId, null);
        ImageView iv = (ImageView) view.findViewById(R.id.icon);


        // Icons are stored under <filesDir>/<type>/
        File imgFile = new File(this.ctx.getFilesDir().getPath()+"/"+this.type+"/"+mIcons[position]);

        // If the icon file is missing, the ImageView keeps whatever the row layout defines.
        if(imgFile.exists()){

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            iv.setImageBitmap(myBitmap);

        }

        TextView tv = (TextView) view.findViewById(R.id.rowTextView);
        tv.setText(mStrings[position]);
        // A flag of "1" gets BZar.ttf and every other value gets BZarBd.ttf; a null entry throws.
        // The font is loaded from the assets again for each row.
        if(bold[position].equals("1"))
        {
            Typeface face=Typeface.createFromAsset(ctx.getAssets(), "fonts/BZar.ttf");
             tv.setTypeface(face);
        }
        else
        {
            Typeface face=Typeface.createFromAsset(ctx.getAssets(), "fonts/BZarBd.ttf");
            tv.setTypeface(face);
        }
        return view;
    }
}

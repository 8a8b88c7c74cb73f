package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class ImpressionGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener, ImageReceivedCallback
{
    private ImpressionAdapter mAdapter;
    /**
     * Base title captured once in onCreate; selections append to it rather than to the current
     * title.
     */
    private String mTitle = null;
    private TextView textCopyright;
    private TextView textBeschreibung;
    private TravelItem mTravelItem;
    /**
     * Set together with slideshow only when a "slideshow" extra is present.
     */
    private boolean isSlideshow = false;
    private String slideshow;
    List<TravelItem> aTravelItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle result = getIntent().getExtras();
        // This key has the same value as BundleId.TLC_ITEM.
        if(result != null && result.get("tlc.travelitem") != null)
            mTravelItem = (TravelItem)result.get("tlc.travelitem");
        // In slideshow mode the optional "title" extra replaces the title; without it the activity
        // keeps its default title. Otherwise the impressions string is used.
        if(result != null && result.getString("slideshow") != null)
        {
            isSlideshow = true;
            slideshow = result.getString("slideshow");
            if(result.getString("title") != null)
            {
                this.setTitle(result.getString("title"));
            }
        }
        else
        {
            this.setTitle(R.string.m_desc_impressions);
        }
        // Read before any selection, so repeated selections never pile names onto the title.
        mTitle = String.valueOf(this.getTitle());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }
    
    /**
     * The layout must be set before the views are looked up, and the adapter built before the
     * gallery attaches it.
     */
    void init()
    {
        setContentView(R.layout.impression_gallery);
        textCopyright = (TextView) findViewById(R.id.gallery_copyright);
        textBeschreibung = (TextView) findViewById(R.id.impressiondescription);
        initAdapter();
        initGallery();
    }
    
    void initAdapter()
    {
        //Create a new Image Adapter
        String nameOfTLC = "images";
        // A slideshow name is used as the content name directly. Otherwise the item's content is
        // used, falling back to "images" when the item or its content is null.
        if(isSlideshow)
            aTravelItems = ImpressionOverviewActivity.createImages(getApplicationContext(), getResources(), slideshow, getPackageName());
        else
        {
            if(mTravelItem != null && mTravelItem.getContent() != null)
                nameOfTLC = mTravelItem.getContent();
            aTravelItems = ImpressionOverviewActivity.createImages(getApplicationContext(), getResources(), nameOfTLC, getPackageName());
        }
        //get DisplayMetrics
        DisplayMetrics metrics= new DisplayMetrics();
        // The screen's pixel width and height are passed to the adapter so each image is sized to
        // the display.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        //read DisplayMetrics Width and Height in pixels and give them into the Adapter
        
        int widthOfImageView = metrics.widthPixels;
        int heightOfImageView = metrics.heightPixels; 
        
        mAdapter = new ImpressionAdapter(getApplicationContext(), aTravelItems, R.layout.impression_gallery_item, this, getResources(), widthOfImageView, heightOfImageView, true);
    }
    
    void initGallery()
    {
        Gallery aGallery = (Gallery) findViewById(R.id.impressiongallery);
        aGallery.setAdapter(mAdapter);
        aGallery.setOnItemSelectedListener(this);
        // The starting position comes from the IMP_POSITION extra, or 0 when it is missing.
        aGallery.setSelection(getIntent().getIntExtra(BundleId.IMP_POSITION, 0), true);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
    long id)
    {
        // The name falls back from headline to cat; with neither, the plain base title is shown.
        // For example, base "Impressions" and headline "Harbour" give "Impressions / Harbour".
        TravelItem aTravelItem = mAdapter.getItem(position);
        // set the box text
        String aImpressionName = aTravelItem.getHeadline();
        if(aImpressionName == null)
            aImpressionName = aTravelItem.getCat();

        if(aImpressionName == null)
            this.setTitle(mTitle);
        else
            this.setTitle(mTitle + " / " + aImpressionName);

        if(aTravelItem.getAuthor() != null) {
            textCopyright.setText(aTravelItem.getAuthor());
        } else {
            textCopyright.setText("");
        }
        if(aTravelItem.getImgbeschreibung() != null) {
            textBeschreibung.setText(aTravelItem.getImgbeschreibung());
        } else {
            textBeschreibung.setText("");
        }
    }

    /**
     * Item adapter that reads each image as a JPEG from the app's files folder, under the current
     * content code. When that read throws, it starts a download instead.
     */
    public class ImageAdapter extends BaseAdapter implements ImageReceivedCallback
    {
        List<TravelItem> aTravelItems = null;
        
        public ImageAdapter(Context c, List<TravelItem> pTravelItems)
        {
            myContext = c;
            aTravelItems = pTravelItems;
        }

        public ImageAdapter(Context c)
        {
            myContext = c;
        }

        public int getCount()
        {
            return 0;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView v = new ImageView(myContext);
            try
            {
                String currentContentCode = TTG_App.loadProp(myContext, TTG_App.PROP_CONTENTCODE);
                // The path is content code, slash, image name, ".jpg", for example
                // "abc/harbour.jpg" under getFilesDir().
                String aFileNameNew = currentContentCode + "/" + aTravelItems.get(position).getImage() + ".jpg";
                Bitmap bMap = BitmapFactory.decodeFile(new File(myContext.getFilesDir(),aFileNameNew).getAbsolutePath());   
                v.setImageBitmap(bMap);
            }
            catch (Exception e) 
            {
                Log.d("Error", e.toString());
                Log.d("File I/O","File " + aTravelItems.get(position).getImage() + ".jpg" + " not found trying to download the file");
                // The download link is built from the image url resource, the partner id, the
                // device id and the file name as a query parameter.
                String imageLink = getString(R.string.image_url) + "/" + getString(R.string.app_partner_id)+"/" + TTG_App.getDID(myContext) +"?filename=" + aTravelItems.get(position).getImage()+".jpg";
                Log.d("Image", imageLink);
                // The ImageReceiver is given this adapter as its callback and the ImageView to
                // fill.
                new ImageReceiver(imageLink,aTravelItems.get(position).getImage()+".jpg",this,v,myContext);   
            }
            
            // Return it
                return v;
        }

        private Context myContext;

        /**
         * The scale halves with each step away from the centre: offset 0 gives 1, offset 1 gives
         * 0.5 and offset -2 gives 0.25.
         */
        public float getScale(boolean focused, int offset)
        {
            /* Formula: 1 / (2 ^ offset) */
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }

        public void onImageReceived(ImageDisplayer displayer)
        {
        }

        public void onConnectionError(Exception e)
        {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
        // Resets to the impressions string, not to mTitle, so a slideshow's own title is not
        // restored here.
        this.setTitle(R.string.m_desc_impressions);
    }

    @Override
    public void onImageReceived(ImageDisplayer displayer)
    {
        // The displayer is run through runOnUiThread, so the view is updated on the UI thread
        // whichever thread delivers the callback.
        this.runOnUiThread(displayer);
    }

    @Override
    public void onConnectionError(Exception e)
    {
        
        // The toast is posted to the UI thread for the same reason.
        this.runOnUiThread(new Runnable() {
            
            public void run()
            {
                Toast.makeText(ImpressionGalleryActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        });
                
    }
    
}

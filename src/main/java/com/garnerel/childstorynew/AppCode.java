/*
 * A BtingFrame popup showing an HTML-formatted message: Submit hides it and opens the given url
 * through ChildStoryOnline.OpenUrl, and Exit only hides it.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garnerel.bting.frame.BtingFrame;

public class AppCode extends BtingFrame {
    /**
     * Field initialisers run after the BtingFrame constructor, so self is read as that constructor
     * left it and must be a ChildStoryOnline for the cast to succeed.
     */
    ChildStoryOnline frmMain = (ChildStoryOnline) self;
    public AppCode(Context context,final String url ,String meg){
        super(context, R.layout.app_code);
        TextView megT=(TextView)contentView.findViewById(R.id.Meg);
        megT.setText(Html.fromHtml(meg));
        contentView.findViewById(R.id.Submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
                frmMain.OpenUrl(url);
            }
        });
        contentView.findViewById(R.id.Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
    }

}

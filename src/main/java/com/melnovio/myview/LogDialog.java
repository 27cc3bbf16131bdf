/*
 * Builds the app's pop-up dialogs. Two methods return animated, non-cancelable loading dialogs
 * whose sizes are scaled from Config.width against a 640-pixel design width; the caller must show
 * and later dismiss them. The other two show a message dialog at once and close it from its
 * buttons.
 */
package com.melnovio.myview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnerel.childstorynew.R;
import com.melnovio.config.Config;
import com.melnovio.config.ImgAction;

/**
 * 窗体 Dialog  提示者
 *
 */
public class LogDialog {

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    public static Dialog LoadingDialog(Context context) {
        // A ratio of 0.5 makes the dialog half the screen width, and b converts design pixels to
        // real ones. For example, Config.width 1080 gives b = 1.6875 and w = 540.
        float bl = 0.5f;
        float b = Config.width / 640f;
        int w = (int) (Config.width * bl);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载layout
        // The panel is a w-by-w square.
        layout.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        layout.setBackgroundDrawable(ImgAction.getDrawable(context, R.drawable.bk, b));
        // 主页面Image
        ImageView img = v.findViewById(R.id.img);
        // 加载动画
        img.setImageBitmap(ImgAction.GetBitmap(context, R.drawable.log_1, bl));
        // The cast needs img's parent in R.layout.dialog to be a RelativeLayout. The 50-unit size
        // becomes 84 pixels when b is 1.6875.
        RelativeLayout.LayoutParams linearParams3 = (RelativeLayout.LayoutParams) img.getLayoutParams();
        linearParams3.width = (int) (b * 50);
        linearParams3.height = (int) (b * 50);
        img.setLayoutParams(linearParams3);
        // 使用ImageView显示动画
        img.setImageResource(R.anim.load_rotate);
        // The image resource set just above replaces the bitmap set earlier. The cast needs
        // load_rotate to be an animation-list, and the frames start before the dialog is shown.
        AnimationDrawable animation = (AnimationDrawable) img.getDrawable();
        animation.start();

        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(w, w));// 设置布局
        // The dialog is returned without being shown, so the caller controls show() and dismiss().
        return loadingDialog;

    }

    public static void MegChang(Context c, String Message) {
        final AlertDialog dlg = new AlertDialog.Builder(c).create();
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // alert's default content.
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_meg);
        TextView Meg = window.findViewById(R.id.DialogMeg);
        Meg.setText(Message);
        // Because the back key cannot close the dialog, the DialogOk button is its only way out.
        dlg.setCancelable(false);
        window.findViewById(R.id.DialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    public static void MegSubmit(Context c, String Message) {
        final AlertDialog dlg = new AlertDialog.Builder(c).create();
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_submit);
        TextView Meg = window.findViewById(R.id.DialogMeg);
        Meg.setText(Message);
        dlg.setCancelable(false);
        window.findViewById(R.id.DialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Both buttons only dismiss the dialog, and no choice is passed back to the caller.
        window.findViewById(R.id.DialogExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    public static Dialog DialogWaiting(Context c, String meg) {
        float bl = 0.5f;
        // This uses the same scaling as LoadingDialog, so at a width of 640, b = 1 and design
        // sizes are used as is.
        float b = Config.width / 640f;
        int w = (int) (Config.width * bl);
        LayoutInflater inflater = LayoutInflater.from(c);
        View v = inflater.inflate(R.layout.dailog_play, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载layout
        layout.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        layout.setBackgroundDrawable(ImgAction.getDrawable(c, R.drawable.bk, b));

        RelativeLayout MyView = v.findViewById(R.id.dialogView);
        // The cast needs dialogView's parent in R.layout.dailog_play to be a LinearLayout. The
        // panel is a 350-unit square inside the w-by-w dialog.
        LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) MyView.getLayoutParams();
        linearParams3.width = (int) (b * 350);
        linearParams3.height = (int) (b * 350);
        MyView.setLayoutParams(linearParams3);

        ImageView DialogImg = v.findViewById(R.id.DialogImg);
        LinearLayout.LayoutParams linearImg = (LinearLayout.LayoutParams) DialogImg.getLayoutParams();
        // The animated strip is 200 by 60 design units.
        linearImg.width = (int) (b * 200);
        linearImg.height = (int) (b * 60);
        DialogImg.setLayoutParams(linearImg);

        DialogImg.setImageResource(R.anim.load2);

        TextView DialogMeg = v.findViewById(R.id.DialogMeg);
        DialogMeg.setText(meg);
        // load2 must be an animation-list for this cast to succeed.
        AnimationDrawable animation = (AnimationDrawable) DialogImg.getDrawable();
        animation.start();
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(c, R.style.MyDialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(w, w));// 设置布局
        return loadingDialog;
    }
}

/*
 * Builds a modal update prompt from an inflated layout that shows the update text, with a cancel
 * button that closes it and a download button that opens the update URL through an ACTION_VIEW
 * intent. The click listeners are attached before the Dialog exists and read the authorityDialog
 * field only when clicked, by which time it has been assigned. Each call replaces the stored view,
 * widgets and dialog.
 */
package com.zallador.jzwebview.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallador.jzwebview.APPAplication;
import com.zallador.jzwebview.R;
import com.zallador.jzwebview.javaBean.UpDateInfo;

public class UpdateWindow {

    private Dialog authorityDialog;

    ProgressBar download_pb;

    TextView tv_content;

    TextView tv_download;

    TextView tvMsg;

    private View view;

    public Dialog createAuthorityDialog(final Activity activity, final UpDateInfo updateInfo) {
        // The null parent means the root's layout params are not applied, so the size is supplied
        // later at setContentView.
        view = LayoutInflater.from(activity).inflate(R.layout.update_window, null);
        tv_content = view.findViewById(R.id.tv_content);
        download_pb = view.findViewById(R.id.download_pb);
        tv_download = view.findViewById(R.id.tv_download);
        tvMsg = view.findViewById(R.id.tvMsg);

        tvMsg.setText(updateInfo.content);

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This works because the field is assigned further down, before the dialog can be
                // shown.
                authorityDialog.dismiss();
            }
        });

        tv_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no app can open the URL, the thrown exception is dropped and the click has no
                // visible effect.
                try {
                    Uri uri = Uri.parse(updateInfo.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }catch (Exception e){}
            }
        });


        authorityDialog = new Dialog(activity, R.style.MyDialogStyle);
        // With both flags off, only the cancel button closes the dialog.
        authorityDialog.setCancelable(false);
        authorityDialog.setCanceledOnTouchOutside(false);
        authorityDialog.setContentView(view, new LinearLayout.LayoutParams(
                APPAplication.getSrceenWidth() - 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = authorityDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Matches the content width, for example a 1080 px screen gives 980 px, so the window and
        // its content agree.
        lp.width = APPAplication.getSrceenWidth() - 100;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        return authorityDialog;
    }

}

/*
 * Shows a non-cancelable download progress dialog from an inflated custom layout with a message, a
 * progress bar, a percent label, a byte counter and three optional part labels. Callers set the
 * total with setTotalBytes and then report progress through setCurrentBytes, which rewrites the
 * byte text and recomputes the percent. Part 1 drives the bar's main progress and any other part
 * number its secondary progress. formatBytes is static and works without a dialog.
 */
package de.mirorix.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

import java.text.DecimalFormat;

public class DownloadProgressDialog extends AlertDialog {

  private TextView messageView;
  private ProgressBar progressBar;
  private ProgressBar secondaryProgressBar;
  private TextView percentView;
  private TextView bytesView;
  private CheckedTextView part1View;
  private CheckedTextView part2View;
  private CheckedTextView part3View;

  /**
   * One shared "0.0" pattern; DecimalFormat uses the default locale's decimal separator, so 1.5
   * may print as "1,5".
   */
  private static DecimalFormat decimalFormat = new DecimalFormat("0.0"); 

  private int percent = 0;
  private long totalBytes = 0;
  private long currentBytes = 0;

  public DownloadProgressDialog(Context context, String title, boolean showParts) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.custom_dialog, null);
    messageView = (TextView) view.findViewById(R.id.dialogMessage);
    messageView.setText(title);

    progressBar = (ProgressBar) view.findViewById(R.id.dialogProgressBar);
    secondaryProgressBar = (ProgressBar) view.findViewById(R.id.dialogProgressBarSmall);
    percentView = (TextView) view.findViewById(R.id.dialogPercent);
    percentView.setText("0 %");

    bytesView = (TextView) view.findViewById(R.id.dialogBytes);
    bytesView.setText(MyApplication.getResourceString(R.string.Initialisiere___));

    part1View = (CheckedTextView) view.findViewById(R.id.dialogPart01);
    part2View = (CheckedTextView) view.findViewById(R.id.dialogPart02);
    part3View = (CheckedTextView) view.findViewById(R.id.dialogPart03);
    // Parts appear only on request, take the byte label's text colors, and the first one is bold.
    if(showParts) {
      part1View.setVisibility(View.VISIBLE);
      part1View.setTextColor(bytesView.getTextColors());
      part1View.setTypeface(null, Typeface.BOLD);
      part2View.setVisibility(View.VISIBLE);
      part2View.setTextColor(bytesView.getTextColors());
      part3View.setVisibility(View.VISIBLE);
      part3View.setTextColor(bytesView.getTextColors());
    }

    setView(view);
    // Neither the back key nor an outside touch dismisses the dialog, so its owner has to close
    // it.
    setCancelable(false);
  }

  /** Byteanzeige formatieren */
  public static String formatBytes(long bytes) {
    String result = null;
    if (bytes > 1024) {
      // The long division drops the remainder before formatting: 1536 bytes print as 1.0 KB, and
      // exactly 1024 bytes stay "1024 Byte".
      double kb = bytes / 1024;
      if (kb > 1024) {
        double mb = kb / 1024;
        if (mb > 1024) {
          // GByte
          double gb = mb / 1024;
          result = decimalFormat.format(gb) + " GB";
        } else {
          result = decimalFormat.format(mb) + " MB";
        }
      } else {
        result = decimalFormat.format(kb) + " KB";
      }
    } else {
      result = bytes + " Byte";
    }
    return result;
  }

  private void updateProgress(int partNo) {
    // With no total the previous percent is kept, so reset() only zeroes the percent once a total
    // was set.
    if (totalBytes != 0) {
      percent = UnitConversions.round(100.0 * (double) currentBytes / (double) totalBytes);
      percentView.setText(Integer.toString(percent) + " %");
    } else {
      percentView.setText(Integer.toString(percent) + " %");
    }

    if (partNo == 1)
      progressBar.setProgress(percent);
    else
      progressBar.setSecondaryProgress(percent);
  }

  public TextView getMessageView() {
    return messageView;
  }

  public void setCurrentBytes(long currentBytes, int partNo) {
    this.currentBytes = currentBytes;

    bytesView.setText(formatBytes(currentBytes) + " / " + formatBytes(totalBytes));
    updateProgress(partNo);
  }
  
  public void reset() {
    setCurrentBytes(0, 1);
  }

  /**
   * Only stores the value; the byte text and percent change on the next setCurrentBytes call.
   */
  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }

}

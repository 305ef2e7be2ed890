/*
 * Shows one avalanche region's report: a header with validity date, source and creation time,
 * danger-level triangles, text details, a source link, a static map and a five-day history.
 * onCreateView caches every view, then onActivityCreated starts a RegionLoadTask with region ids
 * from the activity intent. That task, or the region picker it may open, calls bindRegion, which
 * fills each section in turn from the same AvalancheRegion. The static bindTriangles and
 * bindDangerLevels are shared with createWarningImage, which renders the same triangle layout
 * off-screen into an encoded bitmap for sharing.
 */
package de.mirorix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;
import de.mirorix.objects.AvalancheReport.Danger;
import de.mirorix.objects.AvalancheReport.Details;
import de.mirorix.objects.Meta;
import de.mirorix.util.AssetUtils;
import de.mirorix.views.AvalancheWarningTriangleView;
import de.mirorix.views.Separator;
import de.mirorix.views.SplitMode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AvalancheWarningFragment extends BaseFragment {
    
    /**
     * Made visible only once a region is bound, so the screen stays empty while loading.
     */
    private LinearLayout rootLayout;
    
    private TextView titleText;
    private TextView regionText;
    private TextView warningText;
    private TextView sourceText;
    private TextView createdText;

    
    private LinearLayout avalancheDangersAsIconLayout;
    
    private TextView highlightsText;

    private TextView avalancheDangerLabel;
    private TextView avalancheDangerText;
    private TextView snowpackStructureLabel;
    private TextView snowpackStructureText;
    private TextView trendLabel;
    private TextView trendText;
    
    private Button linkButton;
    
    private ImageView staticMapImage;
    
    private Separator historySeparator;
    private FrameLayout historyLayout;
    private WebView historyWebView;
    
    /**
     * Kept so onActivityCreated does not start a second load while one is still running.
     */
    private RegionLoadTask regionLoadTask;

    /**
     * Levels 0 to 5 each have a colour resource; every other value, including the -1 used here for
     * "unknown", gets the unknown colour.
     */
    public static int getWarningColor(Context context, int dangerLevel) {
        switch (dangerLevel) {
            case 0:
                return ContextCompat.getColor(context, R.color.avalanche_warning_0);
            case 1:
                return ContextCompat.getColor(context, R.color.avalanche_warning_1);
            case 2:
                return ContextCompat.getColor(context, R.color.avalanche_warning_2);
            case 3:
                return ContextCompat.getColor(context, R.color.avalanche_warning_3);
            case 4:
                return ContextCompat.getColor(context, R.color.avalanche_warning_4);
            case 5:
                return ContextCompat.getColor(context, R.color.avalanche_warning_5);
            default:
                return ContextCompat.getColor(context, R.color.avalanche_warning_unknown);
        }
    }

    /**
     * Only 0 to 5 are shown as digits, e.g. 3 gives "3", while -1 or 6 give "?".
     */
    public static String levelToString(int level) {
        if (level < 0 || level > 5)
            return "?";

        return Integer.toString(level);
    }
    
    /**
     * Inflates the triangle layout without a parent and binds it with forShare true, so no
     * exposition images and smaller labels. Width is measured exactly, and height is measured
     * UNSPECIFIED so the layout takes the height its content needs. The drawing cache is then
     * captured into a bitmap and returned as the string BitmapEncoder produces.
     */
    @SuppressLint("InflateParams")
    public static String createWarningImage(Context context, int width, int height, AvalancheRegion avalancheRegion) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_avalanche_morning_afternoon, null);

        bindTriangles(context, layout, avalancheRegion, true);

        // A view with no parent is never laid out by the system, so measure and layout must run
        // before buildDrawingCache or the cache would have no size.
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache();

        Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());

        return BitmapEncoder.encode(bmp);
    }

    /**
     * Picks one of three layouts from the number of entries in the report's danger map. Two
     * entries fill the morning and afternoon triangles, taking the first value from the map's
     * iterator as morning. One entry fills an all-day triangle and hides the afternoon views. No
     * report, no dangers, or a map of any other size falls through to a single "?" triangle
     * labelled unknown.
     */
    private static void bindTriangles(Context context, LinearLayout parent, AvalancheRegion avalancheRegion, boolean forShare) {
        boolean needsDefaultTriangle = true;
        
        AvalancheWarningTriangleView triangleMorning = (AvalancheWarningTriangleView) parent.findViewById(R.id.fragment_avalanche_warning_danger_triangle_morning);
        ImageView ivExpositionMorning = (ImageView) parent.findViewById(R.id.fragment_avalanche_warning_danger_exposition_morning);
        View viewSeparator = parent.findViewById(R.id.fragment_avalanche_warning_danger_viewseparator);
        AvalancheWarningTriangleView triangleAfternoon = (AvalancheWarningTriangleView) parent.findViewById(R.id.fragment_avalanche_warning_danger_triangle_afternoon);
        ImageView ivExpositionAfternoon = (ImageView) parent.findViewById(R.id.fragment_avalanche_warning_danger_exposition_afternoon);
        
        TextView tvLabelMorning = (TextView) parent.findViewById(R.id.fragment_avalanche_warning_danger_label_morning);
        TextView tvLabelAfternoon = (TextView) parent.findViewById(R.id.fragment_avalanche_warning_danger_label_afternoon);
        
        Iterator<List<Danger>> iterator = null;
        if(avalancheRegion.getReport() != null && avalancheRegion.getReport().hasDangers()) {
            Map<String, List<Danger>> morningAfternoonMap = avalancheRegion.getReport().getDangerMap();
            iterator = morningAfternoonMap.values().iterator();
            
            if(morningAfternoonMap.size() == 2) {
                bindDangerLevels(context, iterator.next(), triangleMorning, ivExpositionMorning, !forShare);
                // Must follow bindDangerLevels, which sets the mode; half width is used only when
                // the triangle shows one undivided level.
                triangleMorning.setUseHalfViewWidth(triangleMorning.getMode() == SplitMode.SINGLE);
                tvLabelMorning.setText(R.string.Vormittag);

                bindDangerLevels(context, iterator.next(), triangleAfternoon, ivExpositionAfternoon, !forShare);
                triangleAfternoon.setUseHalfViewWidth(triangleAfternoon.getMode() == SplitMode.SINGLE);
                tvLabelAfternoon.setText(R.string.Nachmittag);

                needsDefaultTriangle = false;
                
                // smaller labels in the shared image
                if(forShare) {
                    tvLabelMorning.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    tvLabelAfternoon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                }
            }
            else if(morningAfternoonMap.size() == 1) {

                bindDangerLevels(context, iterator.next(), triangleMorning, ivExpositionMorning, !forShare);
                triangleMorning.setUseHalfViewWidth(triangleMorning.getMode() == SplitMode.SINGLE);
                tvLabelMorning.setText(R.string.Ganztaegig);

                needsDefaultTriangle = false;

                triangleAfternoon.setVisibility(View.GONE);
                ivExpositionAfternoon.setVisibility(View.GONE);
                viewSeparator.setVisibility(View.GONE);
                tvLabelAfternoon.setVisibility(View.GONE);
            } 
        }
        
        // Also reached for a map with three or more entries, since neither size branch clears the
        // flag.
        if(needsDefaultTriangle) {
            triangleMorning.setUseHalfViewWidth(true);
            triangleMorning.setMainText(levelToString(-1));
            triangleMorning.setMainColor(getWarningColor(context, -1));
            ivExpositionMorning.setVisibility(View.GONE);
            tvLabelMorning.setText(R.string.unbekannt);
            
            triangleAfternoon.setVisibility(View.GONE);
            ivExpositionAfternoon.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.GONE);
            tvLabelAfternoon.setVisibility(View.GONE);
        }
    }

    /**
     * With at least two entries whose first two levels are both above -1, draws a split triangle
     * from those two. Otherwise, if the list is not empty, only the first entry is used. An empty
     * list sets nothing, leaving the triangle's mode and texts as they were.
     */
    private static void bindDangerLevels(Context context, List<Danger> avalancheDangerList, 
            AvalancheWarningTriangleView triangleView, ImageView ivExposition, boolean showExpositionTriangle) {
        if (avalancheDangerList.size() > 1
                && avalancheDangerList.get(0).getDangerLevel() > -1 && avalancheDangerList.get(1).getDangerLevel() > -1) {
           //try to get top level
           Danger toph = avalancheDangerList.get(0);
           Danger bottomh = avalancheDangerList.get(1);

           // A missing elevation counts as begin 0.
           int begin1 = toph.getElevation() != null? toph.getElevation().getBegin() : 0;
           int begin2 = bottomh.getElevation() != null ? bottomh.getElevation().getBegin() : 0;

           // When neither entry has a begin height, the split is drawn without boundary text.
           if(begin1 == 0 && begin2 == 0) {
               triangleView.setMode(SplitMode.SPLIT);
           }
           else {
               triangleView.setMode(SplitMode.SPLIT_TEXT_LEFT);
               
               // The entry with the smaller begin always goes to the main slot, and the larger
               // begin becomes the boundary text. Example: entry 0 has begin 2000 and level 3,
               // entry 1 has begin 0 and level 2. The result is main "2", secondary "3" and text
               // "2000 m".
               if(begin1 > begin2){
                   //reverse
                   toph = avalancheDangerList.get(1);
                   bottomh = avalancheDangerList.get(0);
                   triangleView.setAdditionalText(begin1 + " m");
               }
               else {
                   triangleView.setAdditionalText(begin2 + " m");
               }
           }

           triangleView.setMainText(levelToString(toph.getDangerLevel()));
           triangleView.setMainColor(getWarningColor(context, toph.getDangerLevel()));
           
           triangleView.setSecondaryText(levelToString(bottomh.getDangerLevel()));
           triangleView.setSecondaryColor(getWarningColor(context, bottomh.getDangerLevel()));

           if (showExpositionTriangle) {
               // The exposition picture comes from the main entry, falling back to the secondary
               // one.
               Drawable exposition = toph.getExpositionDrawable(context);
               if (exposition == null)
                   exposition = bottomh.getExpositionDrawable(context);

               if (exposition == null)
                   ivExposition.setVisibility(View.GONE);
               else
                   ivExposition.setImageDrawable(exposition);
           } else {
               ivExposition.setVisibility(View.GONE);
           }
       } else if (avalancheDangerList.size() > 0) {
           Danger dangerLevel = avalancheDangerList.get(0);

           // A nonzero begin puts the level in the secondary slot with the boundary text and
           // leaves main unknown. Example: begin 1800 with level 3 gives text "1800 m", secondary
           // "3" and main "?".
           if (dangerLevel.getElevation() != null && dangerLevel.getElevation().getBegin() != 0) {
               triangleView.setMode(SplitMode.SPLIT_TEXT_LEFT);
               triangleView.setAdditionalText(dangerLevel.getElevation().getBegin() + " m");
               triangleView.setSecondaryText(levelToString(dangerLevel.getDangerLevel()));
               triangleView.setSecondaryColor(getWarningColor(context, dangerLevel.getDangerLevel()));
               triangleView.setMainText(levelToString(-1));
               triangleView.setMainColor(getWarningColor(context, -1));
           } else if (dangerLevel.getElevation() != null && dangerLevel.getElevation().getEnd() != 0) {
               triangleView.setMode(SplitMode.SPLIT_TEXT_LEFT);
               triangleView.setAdditionalText(dangerLevel.getElevation().getEnd() + " m");
               triangleView.setMainText(levelToString(dangerLevel.getDangerLevel()));
               triangleView.setMainColor(getWarningColor(context, dangerLevel.getDangerLevel()));
               triangleView.setSecondaryText(levelToString(-1));
               triangleView.setSecondaryColor(getWarningColor(context, -1));
           } else {
               // With no elevation bounds the triangle shows one level; bindTriangles checks for
               // this SINGLE mode to choose half width.
               triangleView.setMode(SplitMode.SINGLE);
               triangleView.setMainText(levelToString(dangerLevel.getDangerLevel()));
               triangleView.setMainColor(getWarningColor(context, dangerLevel.getDangerLevel()));
           }

           if (showExpositionTriangle) {
               Drawable exposition = dangerLevel.getExpositionDrawable(context);

               if (exposition == null)
                   ivExposition.setVisibility(View.GONE);
               else
                   ivExposition.setImageDrawable(exposition);
           } else {
               ivExposition.setVisibility(View.GONE);
           }
       }
    }

    /**
     * Called by RegionLoadTask or RegionPickListener after onCreateView has set the view fields. A
     * null region ends the activity instead of showing an empty screen.
     */
    void bindRegion(AvalancheRegion region) {
        if(region != null) {
            setSubtitle(region.getName());
            rootLayout.setVisibility(View.VISIBLE);
            bindHeader(region);
            bindDetails(region);
            bindSourceLink(region);
            bindStaticMap(region);
            bindHistory(region);
        }
        else {
            getActivity().finish();
        }
    }
    
    /**
     * The title uses the report's valid-from date, or "unknown" without a report. The out-of-date
     * warning is shown whenever the region reports its data as not up to date.
     */
    private void bindHeader(AvalancheRegion region) {
        titleText.setText(String.format("%s %s", getString(R.string.Lawinenlage_am),
                region.getReport() != null
                        ? DateUtils.formatDateTime(getContext(), region.getReport().getValidFromMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                        : getString(R.string.unbekannt)));
        regionText.setText(region.getName());
        warningText.setVisibility(region.reportUpToDate() ? View.GONE : View.VISIBLE);
        
        // Appends after the label text already in the view, giving for example "<label>: <source>,
        // <author label>: <author>". The author is added only when a source name exists.
        sourceText.append(": ");
        if(region.getReport() != null && region.getReport().getMeta() != null) {
            Meta meta = region.getReport().getMeta();
            if(meta.getSource() != null && meta.getSource().getName() != null) {
                sourceText.append(meta.getSource().getName());
                if(meta.getAuthor() != null)  {
                    sourceText.append(", " + getString(R.string.Autor) + ": " + meta.getAuthor());
                }
            }
            else {
                sourceText.append(getString(R.string.Keine_Angabe));
            }
        } else {
            sourceText.append(getString(R.string.Keine_Angabe));
        }
        
        // As with the source, the timestamp is appended after the view's existing label text.
        createdText.append(" ");
        
        if(region.getReport() != null) {
            long createdMillis = region.getReport().getCreatedMillis();
            // A creation time of zero or below is treated as unknown.
            if(createdMillis > 0) {
                createdText.append(DateUtils.formatDateTime(getContext(), createdMillis, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
            }
            else {
                createdText.append(getString(R.string.unbekannt));
            }
        }
        else {
            createdText.append(getString(R.string.unbekannt));
        }
        
    }

    /**
     * Each text section is hidden together with its label when its content is missing. Danger and
     * trend are also hidden when empty, and their text is appended after the view's existing
     * content. Highlights and snowpack are hidden only on null, so an empty string still leaves
     * them visible.
     */
    private void bindDetails(AvalancheRegion region) {
        bindTriangles(getActivity(), avalancheDangersAsIconLayout, region, false);
        
        if(region.getReport() != null && region.getReport().getDetails() != null) {
            Details details = region.getReport().getDetails();
            
            String highlights = details.getHighlights();
            if(highlights != null) {
                highlightsText.setText(highlights);
            }
            else {
                highlightsText.setVisibility(View.GONE);
            }
            
            String avalancheDanger = details.getAvalancheDanger();
            if(avalancheDanger != null && avalancheDanger.length() > 0) {
                // Html.fromHtml renders the markup the report text may contain.
                avalancheDangerText.append(Html.fromHtml(avalancheDanger));
            }
            else {
                avalancheDangerLabel.setVisibility(View.GONE);
                avalancheDangerText.setVisibility(View.GONE);
            }
            
            String snowpackStructure = details.getSnowpackStructure();
            if(snowpackStructure != null){
                snowpackStructureText.setText(Html.fromHtml(snowpackStructure));
            }
            else {
                snowpackStructureLabel.setVisibility(View.GONE);
                snowpackStructureText.setVisibility(View.GONE);
            }
            
            String trend = details.getTrend();
            if(trend != null && trend.length() > 0) {
                trendText.append(Html.fromHtml(trend));
            }
            else {
                trendLabel.setVisibility(View.GONE);
                trendText.setVisibility(View.GONE);
            }
        } else {
            highlightsText.setVisibility(View.GONE);
            avalancheDangerLabel.setVisibility(View.GONE);
            avalancheDangerText.setVisibility(View.GONE);
            snowpackStructureLabel.setVisibility(View.GONE);
            snowpackStructureText.setVisibility(View.GONE);
            trendLabel.setVisibility(View.GONE);
            trendText.setVisibility(View.GONE);
        }
    }

    /**
     * The button title is "<website label> <source name>". The source URL is percent-decoded as
     * UTF-8, and the button is shown only when decoding yields a value.
     */
    private void bindSourceLink(AvalancheRegion region) {

        String buttonTitle = String.format(Locale.getDefault(), "%s %s", getString(R.string.Webseite), region.getSourceName());
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(region.getSourceUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(decodedUrl != null) {
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setText(buttonTitle);
            linkButton.setOnClickListener(new WebLinkClickListener(this, region, decodedUrl));
        } else {
            linkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the medium static map image by region id; a tap opens the full map through
     * MapClickListener.
     */
    private void bindStaticMap(AvalancheRegion region) {
        ImageUrlBuilder builder = new ImageUrlBuilder(ImageType.STATIC_MAP_MEDIUM, region.getId());
        ImageHelper.displayUrl(getContext(), builder.getUrl(), staticMapImage);
        staticMapImage.setOnClickListener(new MapClickListener(this, region));
    }
    
    /**
     * Labels a range of four days back from the region's from-date, five days counted inclusively.
     * It then fills the template slots 0 to 4 with a short weekday name and the matching level,
     * newest first. The history string array must therefore hold at least five entries. Example: a
     * Friday from-date gives history_0_day for Friday and history_4_day for Monday.
     */
    private void bindHistory(AvalancheRegion region) {
        if(region.getReport() != null && region.getReport().getHistory() != null) {

            long startMillis = region.getFromDateMillis();   
            // Despite its name this is the earlier bound, so formatDateRange receives earlier then
            // later.
            long endMillis = startMillis - TimeUnit.DAYS.toMillis(4);
            
            String dateRange = DateUtils.formatDateRange(getContext(), endMillis, startMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            historySeparator.setText(String.format("%s %s", getString(R.string.Rueckblick), dateRange));
            
            String historyTemplate = "avalancheReportHistoryTemplate.html";
            HtmlTemplate parser = AssetUtils.openParser(getActivity(), historyTemplate);
            
            // "EE" gives abbreviated weekday names in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.getDefault());
            
            long timeMillis = startMillis;
            
            String[] historyStringArray = region.getReport().getHistoryStringArray();
            for(int i = 0; i < 5; ++i) {
                parser.assign("history_" + i + "_day", sdf.format(new Date(timeMillis)));
                parser.assign("history_" + i + "_level", historyStringArray[i]);
                
                timeMillis -= TimeUnit.DAYS.toMillis(1);
            }
            
            String content = parser.out();
            historyWebView.loadData(content, "text/html", "UTF-8");
            // A transparent background lets the fragment's own background show behind the HTML.
            historyWebView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            historySeparator.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A task that has finished or never ran is replaced, so re-creating the activity reloads
        // the regions.
        if (regionLoadTask == null || regionLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            String[] regionIds = getActivity().getIntent().getStringArrayExtra("key_avalanche_regions");
            regionLoadTask = new RegionLoadTask(this, getBaseActivity());
            regionLoadTask.runOnPool(regionIds);
        }
    }

    /**
     * Must run before any bind method, since those write only to the fields resolved here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InflatedView view = InflatedView.inflateWithInflater(R.layout.fragment_avalanche_warning, inflater, container);
        
        rootLayout = (LinearLayout) view.findView(R.id.fragment_avalanche_warning_layout_root);
        titleText = (TextView) view.findView(R.id.fragment_avalanche_warning_text_view_title);
        regionText = (TextView) view.findView(R.id.fragment_avalanche_warning_text_view_region);
        warningText = (TextView) view.findView(R.id.fragment_avalanche_warning_text_view_warning);
        sourceText = (TextView) view.findView(R.id.fragment_avalanche_warning_text_view_source);
        createdText = (TextView) view.findView(R.id.fragment_avalanche_warning_text_view_created);
        avalancheDangersAsIconLayout = (LinearLayout) view.findView(R.id.fragment_avalanche_warning_dangers_layout);
        
        highlightsText = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_highlights);
        
        avalancheDangerLabel = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_avalanche_danger_label);
        avalancheDangerText = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_avalanche_danger);
        snowpackStructureLabel = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_snowpack_structure_label);
        snowpackStructureText = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_snowpack_structure);
        trendLabel = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_trend_label);
        trendText = (TextView) view.findView(R.id.fragment_avalanche_warning_danger_text_view_trend);

        linkButton = (Button) view.findView(R.id.fragment_avalanche_warning_danger_button_link);
        
        staticMapImage = (ImageView) view.findView(R.id.fragment_avalanche_warning_static_map_image);
        
        historySeparator = (Separator) view.findView(R.id.fragment_avalanche_warning_history_separator);
        historyLayout = (FrameLayout) view.findView(R.id.fragment_avalanche_warning_history_layout);
        historyWebView = (WebView) view.findView(R.id.fragment_avalanche_warning_history_web_view);
        
        TextView textViewExpositionKey = (TextView) view.findView(R.id.fragment_avalanche_warning_key_text_view_exposition);
        
        // Builds the exposition key icon by layering two star drawables, the second drawn over the
        // first.
        LayerDrawable expositionDrawable = new LayerDrawable(
                new Drawable[]{
                        ContextCompat.getDrawable(getContext(), R.drawable.exposition_star_blanko),
                        ContextCompat.getDrawable(getContext(), R.drawable.exposition_star_nn)});
        
        textViewExpositionKey.setCompoundDrawablesWithIntrinsicBounds(expositionDrawable, null, null, null);
        
        return view.getView();
    }
}

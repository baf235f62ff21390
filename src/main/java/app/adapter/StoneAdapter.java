/*
 * Draws each stone of one confirmed sale as a detailed row. Each row has a one-line summary of
 * grading codes whose serial number is a tappable link, plus lab, measurements, percentages,
 * prices, sale terms, a shape image and two icons. Tapping the serial sends a local broadcast with
 * the row's position. Tapping the video icon, the certificate icon or the row itself opens a
 * detail web page for that serial number. The row background shows the bid and instant-confirm
 * flags, starting from the background the view holder saved when it was created. ConfirmedAdapter
 * creates one of these for each sale's stone list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.ConfirmedstoneEntity;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

import app.config.ApiUrls;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

public class StoneAdapter extends RecyclerView.Adapter<StoneAdapter.StoneViewHolder> {

    Context context;
    ArrayList<ConfirmedstoneEntity.PktDatum> stones;

    public StoneAdapter(Context context, ArrayList<ConfirmedstoneEntity.PktDatum> stones) {

        this.context = context;
        this.stones = stones;
    }

    @NonNull
    @Override
    public StoneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int step) {
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_confirm_stone, viewGroup, false);

        return new StoneViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull StoneViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // Builds "serial carat color clarity cut  -  polish  -  symmetry". A null field leaves its
        // slot empty but keeps its separators; for example, "K1", 1.02, "D", "VS1", "EX", "VG" and
        // a null symmetry give "K1 1.02 D VS1 EX  -  VG  -  ".
        final StringBuilder sb = new StringBuilder();


        if (!(stones.get(position).serialNo == null)) {
            sb.append(stones.get(position).serialNo);
        }
        sb.append(" ");

        if (!(stones.get(position).carat == null)) {
            sb.append(String.valueOf(stones.get(position).carat));
        }
        sb.append(" ");


        if (!(stones.get(position).codeOfColor == null)) {
            sb.append(String.valueOf(stones.get(position).codeOfColor));
        }
        sb.append(" ");


        if (!(stones.get(position).codeOfClarity == null)) {
            sb.append(String.valueOf(stones.get(position).codeOfClarity));
        }
        sb.append(" ");


        if (!(stones.get(position).codeOfCut == null)) {
            sb.append(String.valueOf(stones.get(position).codeOfCut));
        }
        sb.append("  ");

        sb.append("-");
        sb.append("  ");

        if (!(stones.get(position).codeOfPolish == null)) {
            sb.append(String.valueOf(stones.get(position).codeOfPolish));
        }
        sb.append("  ");

        sb.append("-");
        sb.append("  ");

        if (!(stones.get(position).codeOfSymmentry == null)) {
            sb.append(String.valueOf(stones.get(position).codeOfSymmentry));
        }

       String message = sb.toString();

        Spannable spannable = new SpannableString(message);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The broadcast carries only this stone's index within this sale's list, not the
                // sale's own position; only receivers registered in-process with
                // LocalBroadcastManager for "stoneInfoClick" get it.
                Intent intent = new Intent("stoneInfoClick");
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Underlined and colored so the serial number reads as a link.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        };
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        holder.detailsText.setMovementMethod(LinkMovementMethod.getInstance());
        if (stones.get(position).serialNo != null) {
            // The span runs from the first occurrence of the serial to its end. Since the serial
            // is appended first, a non-empty serial such as "K1" spans [0, 2); the -1 + 1 cancels
            // out.
            spannable.setSpan(clickableSpan, message.indexOf(stones.get(position).serialNo), (message.indexOf(stones.get(position).serialNo) + (stones.get(position).serialNo.length())-1 + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.detailsText.setText(spannable);
        // The lab value is shown in the stoneLocation view.
        holder.stoneLocation.setText(stones.get(position).lab);
        holder.measurementText.setText(stones.get(position).measurement);
        holder.countryText.setText(stones.get(position).country);
        holder.flourText.setText(stones.get(position).codeOfFluorescence);
        // Each numeric field prints with two decimals in the default locale; a ratio of 1.3456
        // shows "1.35".
        holder.tablePercentText.setText(String.format("%.2f",stones.get(position).tablePercentage));
        holder.totalDepthText.setText(String.format("%.2f",stones.get(position).totDepth));
        holder.ratioText.setText(String.format("%.2f",stones.get(position).ratio));
        holder.discText.setText(String.format("%.2f",stones.get(position).disc));
        holder.caratText.setText(String.format("%.2f",stones.get(position).perCaratePrice));


        // A stone with no inscription gets a colored lab label. Both branches set a background, so
        // recycled rows reset.
        if (stones.get(position).inscription==null){
            holder.stoneLocation.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
        }else {
            holder.stoneLocation.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // Fluorescence text is flagged the same way, using the isflourColor value from
        // mapOfOtherDetails.
        if (stones.get(position).mapOfOtherDetails.isflourColor){
            holder.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
        }else {
            holder.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // The image URL is the configured shape-image base followed by the stone's shapeImage
        // path.
        Glide.with(context).load(ApiUrls.shapeImageUrl+stones.get(position).shapeImage).apply(new RequestOptions()).into(holder.shapeImage);

        // Sale-term lines come from mapOfOtherDetails; fper and WVD amounts use two decimals.
        holder.termText.setText("Term per : " + stones.get(position).mapOfOtherDetails.saleTYPEVALUE);
        holder.blindText.setText("Blind : " + stones.get(position).mapOfOtherDetails.blind);
        holder.fperText.setText("Fper : " + String.format("%.2f",stones.get(position).mapOfOtherDetails.fper));
        holder.wvdText.setText("WVD $: " + String.format("%.2f",stones.get(position).mapOfOtherDetails.wvdAmt));

        holder.videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The video icon, the certificate icon and the row tap all open the same
                    // detail page built from the serial number. If no app handles ACTION_VIEW,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    String videoUrl = "https://stones.example/detail/id/" + stones.get(position).serialNo;
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        holder.certificateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String certiUrl = "https://stones.example/detail/id/" + stones.get(position).serialNo;
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(certiUrl));
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String certiUrl = "https://stones.example/detail/id/" + stones.get(position).serialNo;
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(certiUrl));
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }
        });


        // The row's original background is restored first, so a recycled row does not keep a blue
        // or grey background from an earlier stone. When both flags are true, instant-confirm grey wins
        // because it is applied last.
        holder.mainLayout.setBackground(holder.defaultBackground);
        // Both flags are nullable Booleans; the null check avoids unboxing null, so null counts as
        // false.
        if (stones.get(position).mapOfOtherDetails.bidConfirm != null && stones.get(position).mapOfOtherDetails.bidConfirm) {
            holder.mainLayout.setBackgroundResource(R.color.bid_blue_color);
        }

        if (stones.get(position).mapOfOtherDetails.isInstantConfirm != null && stones.get(position).mapOfOtherDetails.isInstantConfirm) {
            holder.mainLayout.setBackgroundResource(R.color.instantgrey_color);
        }


    }



    @Override
    public int getItemCount() {
        return stones.size();
    }

    class StoneViewHolder extends RecyclerView.ViewHolder {
        ImageView shapeImage, videoIcon, certificateIcon;
        TextView detailsText, stoneLocation, flourText, countryText, measurementText, tablePercentText, totalDepthText, ratioText, discText, caratText, termText, blindText, fperText, wvdText;
        LinearLayout mainLayout;
        /**
         * Saved in the constructor before any bind changes it, so it always holds the layout's own
         * background.
         */
        Drawable defaultBackground;

        public StoneViewHolder(@NonNull View itemView) {
            super(itemView);

            shapeImage = itemView.findViewById(R.id.iv_shape_image);
            videoIcon = itemView.findViewById(R.id.iv_Video);
            certificateIcon = itemView.findViewById(R.id.iv_Certificate);
            detailsText = itemView.findViewById(R.id.tvStoneDetails);
            stoneLocation = itemView.findViewById(R.id.tvStoneLocation);
            flourText = itemView.findViewById(R.id.tvflour);
            countryText = itemView.findViewById(R.id.tv_stone_location);
            measurementText = itemView.findViewById(R.id.tv_Measurement);
            tablePercentText = itemView.findViewById(R.id.tv_TabPer);
            totalDepthText = itemView.findViewById(R.id.tv_TotalDepth);
            ratioText = itemView.findViewById(R.id.tv_Ratio);
            discText = itemView.findViewById(R.id.tv_stone_disc);
            caratText = itemView.findViewById(R.id.tv_stone_carat);
            termText = itemView.findViewById(R.id.tv_term);
            blindText = itemView.findViewById(R.id.tv_blind);
            fperText = itemView.findViewById(R.id.tv_fper);
            wvdText = itemView.findViewById(R.id.tv_wvd);

            mainLayout = itemView.findViewById(R.id.main);
            defaultBackground = mainLayout.getBackground();


        }
    }
}

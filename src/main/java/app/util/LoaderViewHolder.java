/*
 * Holds the MKLoader found under the progressbar id in the footer row, so BaseAdapter can show or
 * hide it when binding.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.MKLoader;

public class LoaderViewHolder extends RecyclerView.ViewHolder {
    MKLoader loader;

    public LoaderViewHolder(View view) {
        super(view);
        this.loader = (MKLoader) view.findViewById(R.id.progressbar);
    }
}

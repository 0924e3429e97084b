/*
 * View holder that stores no child views and only passes its item view to the base class.
 */
package cn.obmerex.jdw.ui.content.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemZhanWeiHolder extends RecyclerView.ViewHolder {


    public ItemZhanWeiHolder(@NonNull View itemView) {
        super(itemView);

    }
}

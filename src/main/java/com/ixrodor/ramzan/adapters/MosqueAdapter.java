/*
 * Shows a list of nearby mosques in a RecyclerView, one card per Result, with the name, the
 * vicinity and the straight-line distance from the user's coordinates passed to the constructor.
 * Tapping the name or the vicinity opens a map pin at that mosque's own coordinates. Each view
 * holder also initializes the shared preference singleton with the adapter's context when it is
 * created.
 */
package com.ixrodor.ramzan.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.models.Result;
import com.ixrodor.ramzan.utils.AppUtil;
import com.ixrodor.ramzan.utils.SharedPreferenceSingleTon;

import java.util.ArrayList;
import java.util.List;

public class MosqueAdapter extends RecyclerView.Adapter<MosqueAdapter.MyViewHolder> {

    ImageView compass;
    Context mContext;
    private List<Result> mosques = new ArrayList<>();
    /**
     * The user's position. It is the fixed origin for every distance shown, so a changed location
     * needs a new adapter.
     */
    double ulat,ulong;

    /**
     * The list reference is stored as given and not copied, so changes the caller makes to it show
     * up here after a notify call.
     */
    public MosqueAdapter(Context mContext, List<Result> mosques,double ulat,double ulong) {
        this.mContext = mContext;
        this.mosques=mosques;
        this.ulat=ulat;
        this.ulong=ulong;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_mosque, parent, false);

        return new MyViewHolder(itemView,viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.placename.setText(mosques.get(position).getVicinity());
        holder.name.setText(mosques.get(position).getName());

        // Both text views open the same map. The position is captured when the row is bound, not
        // when it is clicked.
        holder.name.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                handleclick(position);
            }
        });
        holder.placename.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                handleclick(position);
            }
        });
        // A Result with no geometry or location makes the chained getters throw, and the row then
        // shows "- " instead of a distance. A result of 1.5 shows as "1.5 KM ".
        try {
            float distance= AppUtil.calculateDistanceBetweenGeoPoints(mosques.get(position).getGeometry().getLocation().getLat(),mosques.get(position).getGeometry().getLocation().getLng(),ulat,ulong);
            holder.km.setText(distance+" KM ");
        }catch (Exception e){
            holder.km.setText("- ");
        }

    }

    private void handleclick(int position) {

        try{
            // These locals hide the user-coordinate fields. Here they hold the clicked mosque's
            // position, not the user's.
            double ulat=mosques.get(position).getGeometry().getLocation().getLat();
            double ulong=mosques.get(position).getGeometry().getLocation().getLng();
            String name=mosques.get(position).getName()+"\n"+mosques.get(position).getVicinity();
            // A geo URI with 0,0 and a q parameter drops a pin at the given coordinates. The text
            // in parentheses becomes the pin's label, here the name and vicinity, encoded so that
            // characters such as & or # stay in the label.
            Uri mapUri = Uri.parse("geo:0,0?q="+ulat+","+ulong+"("+Uri.encode(name)+")");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            // Restricting the intent to one package means startActivity throws if that maps app is
            // missing. The catch below then ignores the tap.
            mapIntent.setPackage("com.google.android.apps.maps");
            mContext.startActivity(mapIntent);
        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return mosques.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item;

        /**
         * Each holder fetches the singleton and initializes it with the adapter's context before
         * any binding runs.
         */
        SharedPreferenceSingleTon preferenceSingleTon=SharedPreferenceSingleTon.getmInstance();
        private TextView name,placename;
        private TextView km;

        public MyViewHolder(View view,int viewType) {
            super(view);
            preferenceSingleTon.initialize(mContext);
            name=(TextView)view.findViewById(R.id.name);
            placename=(TextView)view.findViewById(R.id.placename);
            km=(TextView)view.findViewById(R.id.km);
        }
    }
}

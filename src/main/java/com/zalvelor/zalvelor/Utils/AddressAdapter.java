/*
 * Shows saved addresses as cards, each with a nickname and an "address, area" line. What a row
 * does depends on the host activity's simple class name. In "AddressActivity" the delete icon is
 * hidden, and tapping a card opens Checkout with the address as JSON. A guest with no stored user
 * must first enter a name and a valid email, which are then saved. In any other activity a card
 * tap does nothing, and the delete icon asks for confirmation before removing the address from
 * StorageUtils and from the list, showing the empty message once none remain.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.Checkout;
import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.CustomViewHolder> {
    /**
     * The adapter's own list, filled by copying the caller's entries, so remove() changes only
     * this list and never the caller's.
     */
    List<Address> mAddList = new ArrayList<>();
    Activity activity;

    public AddressAdapter(List<Address> addList, Activity act) {
        for (Address add : addList) {
            mAddList.add(add);
        }
        activity = act;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_row, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Address address = mAddList.get(position);
        // The host is told apart by its simple class name string, so renaming that activity class
        // changes which actions rows offer. Hiding is never undone on a recycled row, which is
        // consistent only because the activity is fixed for the adapter's lifetime.
        if(activity.getClass().getSimpleName().equals("AddressActivity")){
            holder.iconDelete.setVisibility(View.GONE);
        }
        holder.addressNick.setText(address.getNick());
        holder.addressNick.setTypeface(CustomFont.getBold(activity));
        // Both values are joined with a comma and space, for example nick "Home" with address "A"
        // and area "B" shows "A, B".
        holder.addressText.setText(address.getAddress() + ", " + address.getArea());
        holder.addressText.setTypeface(CustomFont.getRegular(activity));
    }

    @Override
    public int getItemCount() {
        return mAddList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IMyViewHolderClicks {
        protected TextView addressNick;
        protected TextView addressText;
        protected CardView cardView;
        protected ImageView iconDelete;

        public CustomViewHolder(View view) {
            super(view);
            this.addressNick = (TextView) view.findViewById(R.id.address_nick);
            this.addressText = (TextView) view.findViewById(R.id.address_locality);
            this.cardView = (CardView) view.findViewById(R.id.address_card);
            this.iconDelete = (ImageView) view.findViewById(R.id.icon_delete_address);

            // The card and the icon share this holder as listener, and onClick tells them apart by
            // view type.
            cardView.setOnClickListener(this);
            iconDelete.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A CardView is not an ImageView, so only the delete icon reaches onDelete and
            // everything else is cast to CardView.
            if (v instanceof ImageView)
                onDelete((ImageView) v, getLayoutPosition());
            else
                onAddress((CardView) v, getLayoutPosition());
        }

        @Override
        public void onAddress(CardView cardView, int position) {
            // The layout position indexes mAddList directly, so the list and the displayed rows
            // must stay in the same order.
            final Address address = mAddList.get(position);
            if (activity.getClass().getSimpleName().equals("AddressActivity")){
                // No stored user means a guest, who must fill the name and email fields in the
                // host activity before continuing.
                if(StorageUtils.getUser(activity) == null){
                   EditText tv1 = ((EditText)activity.findViewById(R.id.editText_name));
                   EditText tv2 = ((EditText)activity.findViewById(R.id.editText_email));
                   // Only empty fields are rejected here, so whitespace-only input passes this
                   // check and reaches the email test.
                   if(tv1.getText().toString().equals("") || tv2.getText().toString().equals("")){
                       Snackbar.make(cardView, "Please enter your name and email", Snackbar.LENGTH_SHORT).show();
                   }
                   else{
                       User user = new User();
                       user.setName(tv1.getText().toString());
                       user.setEmail(tv2.getText().toString());

                       // The guest user is saved and Checkout started only when the email passes
                       // the pattern; otherwise nothing is stored.
                       if(isEmailValid(tv2.getText().toString())){
                           StorageUtils.saveGuestUser(activity, user);
                           Intent intent = new Intent(cardView.getContext(), Checkout.class);
                           // The chosen address is passed as JSON under "com.zalvelor.address",
                           // and the receiver must read that same key.
                           intent.putExtra("com.zalvelor.address", new Gson().toJson(address));
                           cardView.getContext().startActivity(intent);
                       }else{
                           Snackbar.make(cardView, "Please enter a valid email address", Snackbar.LENGTH_SHORT).show();
                       }
                   }

               }else{
                   // A stored user skips the form and goes straight to Checkout with the same JSON
                   // extra.
                   Intent intent = new Intent(cardView.getContext(), Checkout.class);
                   intent.putExtra("com.zalvelor.address", new Gson().toJson(address));
                   cardView.getContext().startActivity(intent);
               }
            }
        }

        public boolean isEmailValid(String email) {
            boolean isValid = false;

            String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            CharSequence inputStr = email;

            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
            return isValid;
        }

        @Override
        public void onDelete(ImageView imageView, int position) {
            // Deletion is offered only outside AddressActivity, matching the hidden icon there.
            if(!activity.getClass().getSimpleName().equals("AddressActivity"))
                showDeleteAlert(position);
        }

        /**
         * After removing the entry, notifyItemRangeChanged rebinds the rows that follow so their
         * positions refresh. Once the list is empty, the activity's empty message view becomes
         * visible.
         */
        public void remove(int position) {
            mAddList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position,mAddList.size());
            if(mAddList.size() == 0){
                activity.findViewById(R.id.emptyAddressMsg).setVisibility(View.VISIBLE);
            }
        }

        public void showDeleteAlert(final int position) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            alertDialog.setTitle(CustomFont.getBoldFont("Delete Address",activity));

            alertDialog.setMessage(CustomFont.getRegularFont("Do you want to delete this address ?",activity));


            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Storage is deleted by the same index as the adapter list, captured when the
                    // dialog was built, so both lists must be in the same order for the right
                    // address to go.
                    StorageUtils.deleteAddress(activity,position);
                    remove(position);
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the dialog; nothing is deleted.
                    dialog.cancel();
                }
            });

            alertDialog.show();
        }

    }

    /**
     * Row callbacks that the view holder implements: a card tap or a delete tap, each with the row
     * position.
     */
    public interface IMyViewHolderClicks {
        public void onAddress(CardView cardView, int position);

        public void onDelete(ImageView imageView, int position);
    }

}

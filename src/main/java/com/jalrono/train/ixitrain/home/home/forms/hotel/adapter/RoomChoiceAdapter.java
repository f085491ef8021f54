package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.common.views.NumberPicker;
import com.jalrono.lib.hotels.core.search.RoomChoiceUtils;
import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper;
import com.jalrono.train.ixitrain.R;

import java.util.List;

/**
 * Lists the rooms of a {@link RoomChoiceHelper}, each with its adult and child pickers, followed by
 * an add-room row while the persona allows more rooms. Removal is left to the listener.
 */
public class RoomChoiceAdapter extends RecyclerView.Adapter<RoomChoiceAdapter.RoomViewHolder> {

    private static final int TYPE_ROOM = 0;

    private static final int TYPE_ADD_ROOM = 1;

    private final Context context;

    private final RoomChoiceHelper roomChoiceHelper;

    private final RoomRemoveListener listener;

    public RoomChoiceAdapter(Context context, RoomChoiceHelper roomChoiceHelper, RoomRemoveListener listener) {
        this.context = context;
        this.roomChoiceHelper = roomChoiceHelper;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == roomChoiceHelper.getRoomChoiceList().size() ? TYPE_ADD_ROOM : TYPE_ROOM;
    }

    @Override
    public int getItemCount() {
        int roomCount = roomChoiceHelper.getRoomChoiceList().size();
        return roomChoiceHelper.isRoomAdditionAllowed() ? roomCount + 1 : roomCount;
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD_ROOM ? R.layout.hot_personas_add_room_item : R.layout.hot_personas_rooms_item;
        return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, final int position) {
        final List<RoomChoice> roomChoiceList = roomChoiceHelper.getRoomChoiceList();
        if (position == roomChoiceList.size()) {
            holder.itemView.findViewById(R.id.btn_hot_add_rooms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomChoiceHelper.isRoomAdditionAllowed()) {
                        roomChoiceHelper.addRoom(roomChoiceHelper.getPersona());
                        notifyDataSetChanged();
                    }
                }
            });
            return;
        }
        final RoomChoice roomChoice = roomChoiceList.get(position);
        holder.itemView.findViewById(R.id.rl_hot_room_collapsed_view).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.rl_hot_room_expanded_view).setVisibility(View.VISIBLE);
        ((TextView) holder.itemView.findViewById(R.id.tv_hot_rooms_title))
                .setText(String.format(context.getString(R.string.htl_room_count), position + 1));

        View remove = holder.itemView.findViewById(R.id.iv_hot_rooms_remove_expand);
        remove.setVisibility(roomChoiceHelper.isRoomDeletionAllowed() ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRoomRemoved(position);
            }
        });

        NumberPicker adultPicker = holder.itemView.findViewById(R.id.tv_hot_persona_adult_numberpicker);
        adultPicker.setMaxValue(roomChoice.getPersona().getMaxAdultCount());
        adultPicker.setMinValue(roomChoice.getPersona().getMinAdultCount());
        adultPicker.setDisabledFrom(roomChoice.getRemainingAdultCount() + 1);
        adultPicker.setSelected(roomChoice.getAdultCount());
        adultPicker.setValueChangedListener(new NumberPicker.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Integer selectedNumber) {
                if (selectedNumber != null) {
                    RoomChoiceUtils.setAdultCount(roomChoice, selectedNumber);
                    notifyItemChanged(position);
                }
            }
        });

        NumberPicker childPicker = holder.itemView.findViewById(R.id.tv_hot_persona_child_numberpicker);
        if (roomChoice.getPersona().getMaxChildCount() == 0) {
            childPicker.setVisibility(View.GONE);
            return;
        }
        childPicker.setVisibility(View.VISIBLE);
        childPicker.setMaxValue(roomChoice.getPersona().getMaxChildCount());
        childPicker.setMinValue(roomChoice.getPersona().getMinChildCount());
        childPicker.setDisabledFrom(roomChoice.getRemainingChildCount() + 1);
        childPicker.setSelected(roomChoice.getChildCount());
        childPicker.setValueChangedListener(new NumberPicker.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Integer selectedNumber) {
                if (selectedNumber != null) {
                    RoomChoiceUtils.setChildCount(roomChoice, selectedNumber);
                    RoomChoiceUtils.updateChildAgeList(roomChoice, selectedNumber);
                    notifyItemChanged(position);
                }
            }
        });
    }

    public interface RoomRemoveListener {
        void onRoomRemoved(int position);
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {

        RoomViewHolder(View itemView) {
            super(itemView);
        }
    }
}

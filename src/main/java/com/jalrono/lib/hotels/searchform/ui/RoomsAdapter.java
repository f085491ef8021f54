/*
 * Edits the rooms of a hotel search. There is one row per room, plus a trailing add-room row while
 * the room count is below the maximum allowed by the first room's persona. Only the row at
 * expandedRoomPosition shows its adult and child pickers; the others show a one-line summary. The
 * adapter never changes the room list itself: picker changes and add and remove taps go to
 * OnItemClickListener. The adapter only moves expandedRoomPosition so that the intended room is
 * open after the change.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.common.views.NumberPicker;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.entity.Room;

import java.util.List;

public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.RoomsViewHolder> {

    /**
     * View types for the room rows and for the trailing add-room button.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD_NEW_ROOM_BUTTON = 1;
    /**
     * Taken from RoomListHelper.getRoomList() and read by position. getItemCount reads its first
     * element, so the list must hold at least one room.
     */
    private List<Room> roomList;
    private final OnItemClickListener listener;
    /**
     * Index of the one expanded row. It starts at 0 and can equal roomList.size() after an add
     * tap, pointing at where a room added at the end would sit.
     */
    private int expandedRoomPosition;
    private Context context;

    public interface OnItemClickListener {
        void onAdultCountChanged(Room room, int index, int selectedAdultCount);

        void onChildCountChanged(Room room, int index, int selectedChildesCount);

        void onRemoveButtonClicked(int roomPosition);

        void onAddButtonClicked();
    }

    public RoomsAdapter(Context context, RoomListHelper roomListHelper, OnItemClickListener listener) {
        roomList = roomListHelper.getRoomList();
        this.listener = listener;
        this.context = context;
        expandedRoomPosition = 0;
    }

    @Override
    public RoomsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD_NEW_ROOM_BUTTON) {
            return new RoomsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_personas_add_room_item,
                    parent, false));
        }
        return new RoomsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_personas_rooms_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final RoomsViewHolder holder, final int position) {
        // Position roomList.size() is the add-room row; it has no room to bind.
        if (position == roomList.size()) {
            holder.addRoomsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the row that a room appended at the end will occupy; with two rooms,
                    // that is the new third row, index 2.
                    expandedRoomPosition = roomList.size();
                    listener.onAddButtonClicked();
                }
            });
        } else {
            final Room room = roomList.get(position);
            // Rooms are numbered from 1 for display.
            holder.roomNumberTextView.setText(String.format(context.getString(R.string.htl_room_count), (position + 1)));
            holder.roomNumberCollapsedTextView.setText(String.format(context.getString(R.string.htl_room_count), (position + 1)));

            // The picker range comes from the persona. Values from getRemainingAdultCount()+1
            // upward are disabled, so with a remaining count of 3, choices of 4 or more cannot be
            // picked.
            holder.adultNumberPicker.setMaxValue(room.getPersona().getMaxAdultCount());
            holder.adultNumberPicker.setMinValue(room.getPersona().getMinAdultCount());
            holder.adultNumberPicker.setDisabledFrom(room.getRemainingAdultCount() + 1);
            holder.adultNumberPicker.setSelected(room.getAdultCount());

            String textFormat;

            // A persona that allows no children hides the child picker and its label. The summary
            // then shows only the plural-aware adult phrase.
            if (room.getPersona().getMaxChildCount() == 0) {
                holder.childernNumberPicker.setVisibility(View.GONE);
                holder.childrenLabelTextView.setVisibility(View.GONE);
                textFormat = context.getResources().getQuantityString(R.plurals.adult,
                        holder.adultNumberPicker.getSelected(), holder.adultNumberPicker.getSelected());
                holder.guestDetailsCollapsedTextView.setText(textFormat);
            } else {
                holder.childernNumberPicker.setVisibility(View.VISIBLE);
                holder.childrenLabelTextView.setVisibility(View.VISIBLE);
                holder.childernNumberPicker.setMaxValue(room.getPersona().getMaxChildCount());
                holder.childernNumberPicker.setMinValue(room.getPersona().getMinChildCount());
                holder.childernNumberPicker.setSelected(room.getChildCount());
                holder.childernNumberPicker.setDisabledFrom(room.getRemainingChildCount() + 1);

                textFormat = context.getResources().getQuantityString(R.plurals.adult,
                        holder.adultNumberPicker.getSelected(), holder.adultNumberPicker.getSelected());
                // Children are added to the summary only when the room has at least one child,
                // through a format string that combines both phrases.
                if (room.getChildCount() > 0) {
                    String childrenText = context.getResources().getQuantityString(R.plurals.children,
                            room.getChildCount(), room.getChildCount());
                    holder.guestDetailsCollapsedTextView.setText(String.format(context.getString(R.string.htl_adult_child_count),
                            textFormat, childrenText));
                } else {
                    holder.guestDetailsCollapsedTextView.setText(textFormat);
                }
            }

            // The delete icon in the expanded layout is hidden when only one room exists, so that
            // room cannot be removed from there.
            if (roomList.size() == 1) {
                holder.deleteRoomImageViewExpand.setVisibility(View.GONE);
            } else {
                holder.deleteRoomImageViewExpand.setVisibility(View.VISIBLE);
            }
            // Only the row at expandedRoomPosition shows the expanded layout. Both layouts have
            // their visibility set every time because holders are recycled.
            if (position == expandedRoomPosition) {
                holder.collapsedView.setVisibility(View.GONE);
                holder.expendedView.setVisibility(View.VISIBLE);
            } else {
                holder.collapsedView.setVisibility(View.VISIBLE);
                holder.expendedView.setVisibility(View.GONE);
            }

            // Listeners are attached after the pickers get their values. They capture this bind's
            // position and read roomList at that index when they fire.
            holder.onBind(position, listener);
            setupAdultCountChangeListener(holder, position);
            setupChildCountChangeListener(holder, position);

        }
    }


    /**
     * Forwards adult picker changes with the room and its index; a null selection is dropped.
     */
    private void setupAdultCountChangeListener(RoomsViewHolder holder, final int position) {
        holder.adultNumberPicker.setValueChangedListener(new NumberPicker.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Integer selectedNumber) {
                if (selectedNumber != null) {
                    listener.onAdultCountChanged(roomList.get(position), position, selectedNumber);
                }
            }
        });
    }


    /**
     * Same forwarding as for adults, for the child picker.
     */
    private void setupChildCountChangeListener(RoomsViewHolder holder, final int position) {
        holder.childernNumberPicker.setValueChangedListener(new NumberPicker.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Integer selectedNumber) {
                if (selectedNumber != null) {
                    listener.onChildCountChanged(roomList.get(position), position, selectedNumber);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The add-room row is counted only while there are fewer rooms than the first room's
        // persona allows. With a maximum of 4, two rooms give 3 items and four rooms give 4.
        return (roomList.size() == roomList.get(0).getPersona().getMaxRoomCount())
                ? roomList.size() : (roomList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the last room is the add-room row.
        return position == roomList.size() ? TYPE_ADD_NEW_ROOM_BUTTON :
                TYPE_ITEM;
    }

    class RoomsViewHolder extends RecyclerView.ViewHolder {
        private TextView roomNumberTextView;
        private TextView roomNumberCollapsedTextView;
        private TextView guestDetailsCollapsedTextView;
        private RelativeLayout collapsedView;
        private RelativeLayout expendedView;
        private TextView addRoomsButton;
        private ImageView deleteRoomImageView;
        private ImageView deleteRoomImageViewExpand;
        private NumberPicker adultNumberPicker;
        private NumberPicker childernNumberPicker;
        private TextView childrenLabelTextView;

        private RoomsViewHolder(View itemView) {
            super(itemView);

            this.roomNumberTextView = (TextView) itemView.findViewById(R.id.tv_hot_rooms_title);
            this.roomNumberCollapsedTextView = (TextView) itemView.findViewById(R.id.tv_hot_rooms_collapsed_title);
            this.guestDetailsCollapsedTextView = (TextView) itemView.findViewById(R.id.tv_hot_rooms_collapsed_guest_info);
            this.collapsedView = (RelativeLayout) itemView.findViewById(R.id.rl_hot_room_collapsed_view);
            this.expendedView = (RelativeLayout) itemView.findViewById(R.id.rl_hot_room_expanded_view);
            this.addRoomsButton = (TextView) itemView.findViewById(R.id.btn_hot_add_rooms);
            this.deleteRoomImageView = (ImageView) itemView.findViewById(R.id.iv_hot_rooms_remove);
            this.deleteRoomImageViewExpand = (ImageView) itemView.findViewById(R.id.iv_hot_rooms_remove_expand);
            this.adultNumberPicker = (NumberPicker) itemView.findViewById(R.id.tv_hot_persona_adult_numberpicker);
            this.childernNumberPicker = (NumberPicker) itemView.findViewById(R.id.tv_hot_persona_child_numberpicker);
            this.childrenLabelTextView = (TextView) itemView.findViewById(R.id.tv_hot_persona_child_label);
        }

        /**
         * Wires the row tap and both delete icons for the row at this position. It runs on every
         * bind, so recycled holders always carry the position they were last bound to.
         */
        private void onBind(final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old expanded row is refreshed first so it collapses, then the tapped row
                    // so it expands. Tapping the row that is already open just refreshes it twice.
                    notifyItemChanged(expandedRoomPosition);
                    expandedRoomPosition = position;
                    notifyItemChanged(expandedRoomPosition);
                }
            });

            deleteRoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a collapsed row above the open one shifts the open index down by
                    // one, so the same room stays open. For example, with row 2 open, deleting row
                    // 0 makes row 1 the open row.
                    if (position < expandedRoomPosition) {
                        expandedRoomPosition--;
                    }
                    listener.onRemoveButtonClicked(position);
                }
            });

            deleteRoomImageViewExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This icon sits in the expanded layout, so the open row itself is being
                    // removed. The previous row opens instead, or row 0 stays open when the first
                    // row is deleted; deleting open row 2 opens row 1.
                    if (position == 0) {
                        expandedRoomPosition = 0;
                    } else
                        expandedRoomPosition--;
                    listener.onRemoveButtonClicked(position);
                }
            });

        }
    }
}

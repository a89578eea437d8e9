/*
 * Shows the trash categories of one week entry as a settings list. The constructor reads the week
 * record into an ordered array of Japanese category labels. getView binds each label to a reusable
 * cell that shows its collection-frequency text. addItem and deleteItem rebuild the array, hand it
 * to the owning fragment and refresh the list. In normal mode a tap on a row opens that category's
 * detail through the fragment; in edit mode a small opener slides the row sideways to reveal a
 * delete button, and per-category flags plus getDeleteStatus keep at most one row open. getView
 * also rebuilds per-category animator lists that startAnimation, reached through changeEditMode,
 * plays to move rows between the two layouts, so rows must be bound before the mode is switched.
 */
package com.valtelin.jp.mouthnews.Adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeTrashWeekFragment;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The labels in items serve as switch keys in getView, as the names passed to the fragment and as
 * the values deleteItem removes. A label must therefore be spelled identically in
 * parseSettingsItem, in its switch case and in that case's listeners.
 */
public class TrashListAdapter extends BaseAdapter {

    /**
     * Obtained once from the activity in the constructor and used to inflate every new cell.
     */
    private LayoutInflater inflater;
    /**
     * Display order of the listed labels. It is null only until the constructor's call to
     * parseSettingsItem, and afterwards each add or delete replaces it with a new array instead of
     * editing it in place.
     */
    private String[] items = null;
    /**
     * Set at construction and by changeEditMode. getView reads it when binding to pick static
     * positions, and the click listeners read it when tapped, so a listener always sees the
     * current mode rather than the mode at the time it was attached.
     */
    private boolean isEditMode = false;
    /**
     * One flag per category, true while that category's row is slid open to expose its delete
     * button. At most one is true at a time, because every opener acts only when getDeleteStatus
     * is false.
     */
    private boolean isBurnableDeleteMode = false;
    private boolean isBurningDeleteMode = false;
    private boolean isResourcesDeleteMode = false;
    private boolean isCoarseDeleteMode = false;
    private boolean isToxicDeleteMode = false;
    private boolean isBottlesDeleteMode = false;
    private boolean isCansDeleteMode = false;
    private boolean isPetDeleteMode = false;
    private boolean isOtherDeleteMode = false;

    /**
     * For each category there is a set that startAnimation builds and two lists that getView
     * builds. The Edit list moves a row into the edit layout and the NotEdit list moves it back.
     * Both lists are replaced whenever that category's row is bound, so they target the views of
     * the most recent bind.
     */
    private AnimatorSet burnableEditAnimator = null;
    private List<Animator> burnableEditAnimatorList = null;
    private AnimatorSet burnableNotEditAnimator = null;
    private List<Animator> burnableNotEditAnimatorList = null;
    private AnimatorSet burningEditAnimator = null;
    private List<Animator> burningEditAnimatorList = null;
    private AnimatorSet burningNotEditAnimator = null;
    private List<Animator> burningNotEditAnimatorList = null;
    private AnimatorSet resourcesEditAnimator = null;
    private List<Animator> resourcesEditAnimatorList = null;
    private AnimatorSet resourcesNotEditAnimator = null;
    private List<Animator> resourcesNotEditAnimatorList = null;
    private AnimatorSet coarseEditAnimator = null;
    private List<Animator> coarseEditAnimatorList = null;
    private AnimatorSet coarseNotEditAnimator = null;
    private List<Animator> coarseNotEditAnimatorList = null;
    private AnimatorSet toxicEditAnimator = null;
    private List<Animator> toxicEditAnimatorList = null;
    private AnimatorSet toxicNotEditAnimator = null;
    private List<Animator> toxicNotEditAnimatorList = null;
    private AnimatorSet bottlesEditAnimator = null;
    private List<Animator> bottlesEditAnimatorList = null;
    private AnimatorSet bottlesNotEditAnimator = null;
    private List<Animator> bottlesNotEditAnimatorList = null;
    private AnimatorSet cansEditAnimator = null;
    private List<Animator> cansEditAnimatorList = null;
    private AnimatorSet cansNotEditAnimator = null;
    private List<Animator> cansNotEditAnimatorList = null;
    private AnimatorSet petEditAnimator = null;
    private List<Animator> petEditAnimatorList = null;
    private AnimatorSet petNotEditAnimator = null;
    private List<Animator> petNotEditAnimatorList = null;
    private AnimatorSet otherEditAnimator = null;
    private List<Animator> otherEditAnimatorList = null;
    private AnimatorSet otherNotEditAnimator = null;
    private List<Animator> otherNotEditAnimatorList = null;

    /**
     * Horizontal offset copied from the title view's translationX as inflated from the layout, and
     * every slide distance is this value or a multiple of it. It is shared by all rows and
     * rewritten on each inflation. It stays 0 until the first cell is inflated, and while it is 0
     * every slide distance is 0.
     */
    private float move_41 = 0;

    /**
     * Receives navigation requests from row taps and save calls from addItem and deleteItem.
     */
    private SettingsNewsCustomizeTrashWeekFragment mFragment;
    /**
     * Week record that parseSettingsItem reads once for names and orders, and that getView reads
     * on every bind for each category's frequency.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek trashWeek;

    /**
     * Activity used here only to obtain the layout inflater.
     */
    private Activity context;

    /**
     * The week record must be non-null because parseSettingsItem reads all nine category entries
     * immediately. is_edit_mode decides which static layout the first binds use.
     */
    public  TrashListAdapter(Activity context, SettingsNewsCustomizeTrashWeekFragment m_fragment, NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek mTrashWeek, boolean is_edit_mode){
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        trashWeek = mTrashWeek;

        mFragment = m_fragment;

        isEditMode = is_edit_mode;
        // Runs after the fields it reads are assigned; the mode flag does not affect which items
        // are built.
        parseSettingsItem();
    }

    /**
     * Builds items in two passes. The first pass counts categories whose name is non-empty to size
     * the array, and the second writes each of those categories' labels at index trash_order - 1.
     * Because of the null guard it does work only once, and later calls leave items as add and
     * delete left it. Example: if only burnable with order 2 and cans with order 1 have names, the
     * array has length 2 and becomes [かん, もえるゴミ].
     */
    public void parseSettingsItem(){
        if (items == null){

            // A null name counts as present, since "".equals(null) is false.
            int trash_length = 0;
            if (!"".equals(trashWeek.burnable.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.burning.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.resources.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.coarse.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.toxic.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.bottles.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.cans.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.pet.name)){
                trash_length += 1;
            }
            if (!"".equals(trashWeek.other.name)){
                trash_length += 1;
            }
            // The present categories' trash_order values must be exactly 1 to trash_length with no
            // repeats. An order of 0 or above the count throws ArrayIndexOutOfBoundsException. Two
            // entries sharing an order leave the later one in that slot and some other slot null,
            // and a null slot would make getView's string switch throw NullPointerException.
            items = new String[trash_length];

            // The second pass repeats the nine checks of the count, so each counted entry fills
            // exactly one slot. The label written here is the key that getView, the fragment and
            // deleteItem use for that category.
            if (!"".equals(trashWeek.burnable.name)){
                items[trashWeek.burnable.trash_order-1] = "もえるゴミ";
            }
            if (!"".equals(trashWeek.burning.name)){
                items[trashWeek.burning.trash_order-1] = "もえないゴミ";
            }
            if (!"".equals(trashWeek.resources.name)){
                items[trashWeek.resources.trash_order-1] = "資源ゴミ";
            }
            if (!"".equals(trashWeek.coarse.name)){
                items[trashWeek.coarse.trash_order-1] = "粗大ゴミ";
            }
            if (!"".equals(trashWeek.toxic.name)){
                items[trashWeek.toxic.trash_order-1] = "有害ゴミ";
            }
            if (!"".equals(trashWeek.bottles.name)){
                items[trashWeek.bottles.trash_order-1] = "びん";
            }
            if (!"".equals(trashWeek.cans.name)){
                items[trashWeek.cans.trash_order-1] = "かん";
            }
            if (!"".equals(trashWeek.pet.name)){
                items[trashWeek.pet.trash_order-1] = "ペットボトル";
            }
            if (!"".equals(trashWeek.other.name)){
                items[trashWeek.other.trash_order-1] = "その他";
            }
        }
    }

    /**
     * Caches the seven child views of one inflated cell, so a recycled cell is rebound without
     * calling findViewById again. It is stored as the cell's tag.
     */
    static private class ViewHolder{
        TextView itemDeleteTextView;
        RelativeLayout itemArea;
        ImageView itemOpenDeleteImageView;
        TextView itemTitleTextView;
        TextView itemCommentTextView;
        ImageView itemArrowImageView;
        ImageView itemDragImageView;
    }

    @Override
    public int getCount(){
        // Reads the current array, which addItem and deleteItem replace before they call
        // notifyDataSetChanged.
        return items.length;
    }

    @Override
    public Object getItem(int position){
        return items[position];
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the id, so ids shift after a deletion and no label keeps an id
        // of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        if(convertView == null) {
            // Inflated with no parent view; the list attaches the returned cell itself.
            convertView = inflater.inflate(R.layout.cell_settings_dragable, null);

            holder = new ViewHolder();
            holder.itemDeleteTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_delete_button);
            holder.itemArea = (RelativeLayout) convertView.findViewById(R.id.settings_news_customize_item_area);
            holder.itemOpenDeleteImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_delete_open_button);
            holder.itemTitleTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_title);
            holder.itemCommentTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_comment);
            holder.itemArrowImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_arrow);
            holder.itemDragImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_drag_button);
            // Runs only when a cell is inflated, and each inflation reads the same layout, so
            // every new cell rewrites move_41 with the same title offset.
            move_41 = holder.itemTitleTextView.getTranslationX();

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        // A recycled cell may still carry another category's listeners. They are removed first so
        // that a tap cannot act on the label this cell used to show, and the switch below attaches
        // fresh ones only for the nine known labels.
        holder.itemArea.setOnClickListener(null);
        holder.itemOpenDeleteImageView.setOnClickListener(null);
        holder.itemDeleteTextView.setOnClickListener(null);
        // Stops any view animation still attached to the reused cell's children before new
        // positions are set on them.
        holder.itemDeleteTextView.clearAnimation();
        holder.itemArea.clearAnimation();
        holder.itemOpenDeleteImageView.clearAnimation();
        holder.itemTitleTextView.clearAnimation();
        holder.itemCommentTextView.clearAnimation();
        holder.itemArrowImageView.clearAnimation();
        holder.itemDragImageView.clearAnimation();

        // Captured by the anonymous listeners below, which run when tapped and need this same
        // cell's views.
        final ViewHolder final_holder = holder;

        // The drag handle from the shared cell layout is hidden on every row of this list.
        holder.itemDragImageView.setVisibility(View.GONE);

        holder.itemTitleTextView.setText((String)getItem(position));

        // Value holders shared by every category's animators. The cell holders move a view between
        // 0 and -move_41, and the delete holders move one between 0 and +move_41. With move_41 =
        // 40, the arrow leaves to -40 and the opener enters from +40.
        PropertyValuesHolder fade_in = PropertyValuesHolder.ofFloat("alpha",0.0f,1.0f);
        PropertyValuesHolder fade_out = PropertyValuesHolder.ofFloat("alpha",1.0f,0.0f);
        PropertyValuesHolder translateXCellOut = PropertyValuesHolder.ofFloat("translationX", 0f, move_41*-1);
        PropertyValuesHolder translateXCellIn = PropertyValuesHolder.ofFloat("translationX", move_41*-1, 0f);
        PropertyValuesHolder translateXDeleteOut = PropertyValuesHolder.ofFloat("translationX", 0f, move_41);
        PropertyValuesHolder translateXDeleteIn = PropertyValuesHolder.ofFloat("translationX", move_41, 0f);

        // The label decides which week entry, delete flag and animator lists this row uses. A
        // label outside the nine cases gets only its title, with no frequency text, listeners or
        // animators.
        String get_item = (String)getItem(position);
        switch(get_item){
            case "もえるゴミ":
                String bb_frequency_comment = "";
                // The frequency comes from the burnable entry and is read on every bind, so a
                // changed frequency shows on the next rebind.
                bb_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.burnable.frequency);
                holder.itemCommentTextView.setText(bb_frequency_comment);
                // Static positions equal the end values of the animators below. Edit mode hides
                // the arrow at -move_41 and shows the opener and title at 0. Normal mode shows the
                // arrow at 0 and shifts the opener and title right by move_41. Setting them on
                // every bind overrides whatever positions a recycled cell kept.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }

                // A tap on the row body first closes this row if its delete button is showing, and
                // this check runs before navigation. Otherwise, outside edit mode, the tap opens
                // this category's detail screen. In edit mode with the row closed the tap does
                // nothing.
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBurnableDeleteMode) {
                            // The close slide starts from the open offset move_41 * 60 / 41 and
                            // returns to 0 over 500 ms. The arithmetic is in float, so move_41 =
                            // 41 gives 60 and move_41 = 30 gives about 43.9.
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isBurnableDeleteMode = false;
                            // Disarming the delete button means a later tap on it does nothing
                            // until the row is opened again.
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("もえるゴミ");
                        }
                    }
                });
                // The opener acts only in edit mode and only when no row of any category is open,
                // so a single delete button is exposed at a time.
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode && !getDeleteStatus()) {
                            // Slides the whole row area right by the same offset that the close
                            // animation starts from, so opening and closing line up.
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isBurnableDeleteMode = true;
                            // The delete button is armed only here, after the row opens. The
                            // handler rechecks the flag, so a tap after the row has closed does
                            // nothing.
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isBurnableDeleteMode) {
                                        deleteItem("もえるゴミ");
                                        // After removal the area snaps back to 0 without
                                        // animation, because this cell may next be rebound to a
                                        // different label.
                                        final_holder.itemArea.setTranslationX(0f);
                                        isBurnableDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Replacing both lists on each bind drops the animators built for an earlier cell,
                // so startAnimation acts on the views bound most recently for this label.
                burnableEditAnimatorList=null;
                burnableNotEditAnimatorList=null;
                burnableEditAnimatorList = new ArrayList<>();
                burnableNotEditAnimatorList = new ArrayList<>();

                // Edit direction for the arrow: it fades out while moving from 0 to -move_41.
                ObjectAnimator itemBurnableArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemBurnableArrowEditAnimator.setDuration(500);
                burnableEditAnimatorList.add(itemBurnableArrowEditAnimator);

                // NotEdit direction for the arrow: it fades in while returning from -move_41 to 0.
                ObjectAnimator itemBurnableArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemBurnableArrowNotEditAnimator.setDuration(500);
                burnableNotEditAnimatorList.add(itemBurnableArrowNotEditAnimator);

                // Edit direction for the opener: it fades in while moving from +move_41 to 0.
                ObjectAnimator itemBurnableDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemBurnableDeleteEditAnimator.setDuration(500);
                burnableEditAnimatorList.add(itemBurnableDeleteEditAnimator);

                // NotEdit direction for the opener: it fades out while moving back to +move_41.
                ObjectAnimator itemBurnableDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemBurnableDeleteNotEditAnimator.setDuration(500);
                burnableNotEditAnimatorList.add(itemBurnableDeleteNotEditAnimator);

                // The title moves from move_41 to 0 when entering edit mode and back in the
                // NotEdit list. With move_41 = 40 the title shifts 40 left to make room for the
                // opener.
                ObjectAnimator itemBurnableTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemBurnableTitleEditAnimator.setDuration(500);
                burnableEditAnimatorList.add(itemBurnableTitleEditAnimator);

                ObjectAnimator itemBurnableTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemBurnableTitleNotEditAnimator.setDuration(500);
                burnableNotEditAnimatorList.add(itemBurnableTitleNotEditAnimator);
                break;
            // Same row behaviour as the previous case, but with the burning entry,
            // isBurningDeleteMode, the burning lists and this label as the key passed to the
            // fragment and deleteItem.
            case "もえないゴミ":
                String bn_frequency_comment = "";
                // Reads trashWeek.burning.frequency, and NewsUtil turns it into the line shown
                // under the title.
                bn_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.burning.frequency);
                holder.itemCommentTextView.setText(bn_frequency_comment);
                // The placements repeat those of the first case, so a cell recycled from any
                // category lands in the same place for this mode.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only isBurningDeleteMode is checked here, so a row of another category
                        // being open does not stop navigation from this one outside edit mode.
                        if (isBurningDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isBurningDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("もえないゴミ");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getDeleteStatus covers all nine flags, so this opener does nothing until
                        // the open row is closed by a tap on its body or removed through its
                        // delete button.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isBurningDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isBurningDeleteMode) {
                                        // The label removed here must equal the one stored in
                                        // items, because deleteItem matches by equals.
                                        deleteItem("もえないゴミ");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isBurningDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The burning lists are rebuilt with the same three views as every category: the
                // arrow, the opener and the title.
                burningEditAnimatorList=null;
                burningNotEditAnimatorList=null;
                burningEditAnimatorList = new ArrayList<>();
                burningNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemBurningArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemBurningArrowEditAnimator.setDuration(500);
                burningEditAnimatorList.add(itemBurningArrowEditAnimator);

                ObjectAnimator itemBurningArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemBurningArrowNotEditAnimator.setDuration(500);
                burningNotEditAnimatorList.add(itemBurningArrowNotEditAnimator);

                ObjectAnimator itemBurningDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemBurningDeleteEditAnimator.setDuration(500);
                burningEditAnimatorList.add(itemBurningDeleteEditAnimator);

                ObjectAnimator itemBurningDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemBurningDeleteNotEditAnimator.setDuration(500);
                burningNotEditAnimatorList.add(itemBurningDeleteNotEditAnimator);

                ObjectAnimator itemBurningTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemBurningTitleEditAnimator.setDuration(500);
                burningEditAnimatorList.add(itemBurningTitleEditAnimator);

                ObjectAnimator itemBurningTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemBurningTitleNotEditAnimator.setDuration(500);
                burningNotEditAnimatorList.add(itemBurningTitleNotEditAnimator);
                break;
            // Resources category: trashWeek.resources supplies the frequency, and
            // isResourcesDeleteMode tracks whether its row is open.
            case "資源ゴミ":
                String rs_frequency_comment = "";
                // Set on each bind, which overwrites the previous label's comment on a recycled
                // cell.
                rs_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.resources.frequency);
                holder.itemCommentTextView.setText(rs_frequency_comment);
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                // A fresh anonymous listener is created on each bind and replaces the null
                // listener set at the top of getView.
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isResourcesDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isResourcesDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("資源ゴミ");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isEditMode is read when tapped, so an opener attached in normal mode
                        // starts working as soon as changeEditMode turns edit mode on, without a
                        // rebind.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isResourcesDeleteMode = true;
                            // A view holds a single click listener, so attaching this one replaces
                            // any earlier handler on the delete button.
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isResourcesDeleteMode) {
                                        deleteItem("資源ゴミ");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isResourcesDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The resources lists hold six animators in all, three per direction, each lasting
                // 500 ms.
                resourcesEditAnimatorList=null;
                resourcesNotEditAnimatorList=null;
                resourcesEditAnimatorList = new ArrayList<>();
                resourcesNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemResourcesArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemResourcesArrowEditAnimator.setDuration(500);
                resourcesEditAnimatorList.add(itemResourcesArrowEditAnimator);

                ObjectAnimator itemResourcesArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemResourcesArrowNotEditAnimator.setDuration(500);
                resourcesNotEditAnimatorList.add(itemResourcesArrowNotEditAnimator);

                ObjectAnimator itemResourcesDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemResourcesDeleteEditAnimator.setDuration(500);
                resourcesEditAnimatorList.add(itemResourcesDeleteEditAnimator);

                ObjectAnimator itemResourcesDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemResourcesDeleteNotEditAnimator.setDuration(500);
                resourcesNotEditAnimatorList.add(itemResourcesDeleteNotEditAnimator);

                ObjectAnimator itemResourcesTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemResourcesTitleEditAnimator.setDuration(500);
                resourcesEditAnimatorList.add(itemResourcesTitleEditAnimator);

                ObjectAnimator itemResourcesTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemResourcesTitleNotEditAnimator.setDuration(500);
                resourcesNotEditAnimatorList.add(itemResourcesTitleNotEditAnimator);
                break;
            // Coarse category, bound to trashWeek.coarse, isCoarseDeleteMode and the coarse lists.
            case "粗大ゴミ":
                String cs_frequency_comment = "";
                // The comment string is first assigned empty and then NewsUtil's result; only the
                // second value reaches the view.
                cs_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.coarse.frequency);
                holder.itemCommentTextView.setText(cs_frequency_comment);
                // The title sits at move_41 outside edit mode and at 0 inside it, the same values
                // the title animators end on below.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close slide runs on v, the tapped row area, which is the same view
                        // the opener slid, so the start and end offsets match.
                        if (isCoarseDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isCoarseDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("粗大ゴミ");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open state lives in an adapter field rather than in the cell, so it
                        // outlasts a rebind of this row.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isCoarseDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isCoarseDeleteMode) {
                                        // deleteItem rebuilds the array and passes it to the
                                        // fragment before the list refreshes.
                                        deleteItem("粗大ゴミ");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isCoarseDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Both coarse lists are reset in either mode, so each direction is ready for the
                // next changeEditMode call.
                coarseEditAnimatorList=null;
                coarseNotEditAnimatorList=null;
                coarseEditAnimatorList = new ArrayList<>();
                coarseNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemCoarseArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemCoarseArrowEditAnimator.setDuration(500);
                coarseEditAnimatorList.add(itemCoarseArrowEditAnimator);

                ObjectAnimator itemCoarseArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemCoarseArrowNotEditAnimator.setDuration(500);
                coarseNotEditAnimatorList.add(itemCoarseArrowNotEditAnimator);

                ObjectAnimator itemCoarseDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemCoarseDeleteEditAnimator.setDuration(500);
                coarseEditAnimatorList.add(itemCoarseDeleteEditAnimator);

                ObjectAnimator itemCoarseDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemCoarseDeleteNotEditAnimator.setDuration(500);
                coarseNotEditAnimatorList.add(itemCoarseDeleteNotEditAnimator);

                ObjectAnimator itemCoarseTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemCoarseTitleEditAnimator.setDuration(500);
                coarseEditAnimatorList.add(itemCoarseTitleEditAnimator);

                ObjectAnimator itemCoarseTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemCoarseTitleNotEditAnimator.setDuration(500);
                coarseNotEditAnimatorList.add(itemCoarseTitleNotEditAnimator);
                break;
            // Toxic category, bound to trashWeek.toxic, isToxicDeleteMode and the toxic lists.
            case "有害ゴミ":
                String tx_frequency_comment = "";
                // Frequency text for the toxic entry is read on each bind, the same as the other
                // categories.
                tx_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.toxic.frequency);
                holder.itemCommentTextView.setText(tx_frequency_comment);
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag clears when the close slide starts, not when it ends, so during
                        // the 500 ms slide any opener can act again.
                        if (isToxicDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isToxicDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("有害ゴミ");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set right after the slide starts, so getDeleteStatus turns
                        // true at once and stays true, blocking other openers, for as long as this
                        // row is open.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isToxicDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isToxicDeleteMode) {
                                        // Example: open, then tap delete. The label leaves items,
                                        // the area jumps from the open offset to 0, and the flag
                                        // clears so that openers work again.
                                        deleteItem("有害ゴミ");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isToxicDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The toxic animators capture this holder's views now, so if the cell is later
                // rebound to another label they still point at that cell.
                toxicEditAnimatorList=null;
                toxicNotEditAnimatorList=null;
                toxicEditAnimatorList = new ArrayList<>();
                toxicNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemToxicArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemToxicArrowEditAnimator.setDuration(500);
                toxicEditAnimatorList.add(itemToxicArrowEditAnimator);

                ObjectAnimator itemToxicArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemToxicArrowNotEditAnimator.setDuration(500);
                toxicNotEditAnimatorList.add(itemToxicArrowNotEditAnimator);

                ObjectAnimator itemToxicDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemToxicDeleteEditAnimator.setDuration(500);
                toxicEditAnimatorList.add(itemToxicDeleteEditAnimator);

                ObjectAnimator itemToxicDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemToxicDeleteNotEditAnimator.setDuration(500);
                toxicNotEditAnimatorList.add(itemToxicDeleteNotEditAnimator);

                ObjectAnimator itemToxicTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemToxicTitleEditAnimator.setDuration(500);
                toxicEditAnimatorList.add(itemToxicTitleEditAnimator);

                ObjectAnimator itemToxicTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemToxicTitleNotEditAnimator.setDuration(500);
                toxicNotEditAnimatorList.add(itemToxicTitleNotEditAnimator);
                break;
            // Bottles category, bound to trashWeek.bottles, isBottlesDeleteMode and the bottles
            // lists.
            case "びん":
                String bt_frequency_comment = "";
                // The bottles frequency is turned into text by NewsUtil and shown in the comment
                // view.
                bt_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.bottles.frequency);
                holder.itemCommentTextView.setText(bt_frequency_comment);
                // Alpha 0 makes the arrow or opener invisible, but the view stays in the layout
                // and keeps its space.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap outside edit mode while this row is closed opens the bottles
                        // detail screen through the fragment.
                        if (isBottlesDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isBottlesDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("びん");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The opener only starts the slide when both conditions hold; otherwise
                        // the tap is ignored without feedback.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isBottlesDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isBottlesDeleteMode) {
                                        // The fragment receives the updated array from deleteItem,
                                        // with the bottles label listed as the changed entry.
                                        deleteItem("びん");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isBottlesDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The bottles lists are rebuilt on every bind of this label, so each bind
                // allocates six new animators.
                bottlesEditAnimatorList=null;
                bottlesNotEditAnimatorList=null;
                bottlesEditAnimatorList = new ArrayList<>();
                bottlesNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemBottlesArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemBottlesArrowEditAnimator.setDuration(500);
                bottlesEditAnimatorList.add(itemBottlesArrowEditAnimator);

                ObjectAnimator itemBottlesArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemBottlesArrowNotEditAnimator.setDuration(500);
                bottlesNotEditAnimatorList.add(itemBottlesArrowNotEditAnimator);

                ObjectAnimator itemBottlesDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemBottlesDeleteEditAnimator.setDuration(500);
                bottlesEditAnimatorList.add(itemBottlesDeleteEditAnimator);

                ObjectAnimator itemBottlesDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemBottlesDeleteNotEditAnimator.setDuration(500);
                bottlesNotEditAnimatorList.add(itemBottlesDeleteNotEditAnimator);

                ObjectAnimator itemBottlesTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemBottlesTitleEditAnimator.setDuration(500);
                bottlesEditAnimatorList.add(itemBottlesTitleEditAnimator);

                ObjectAnimator itemBottlesTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemBottlesTitleNotEditAnimator.setDuration(500);
                bottlesNotEditAnimatorList.add(itemBottlesTitleNotEditAnimator);
                break;
            // Cans category, bound to trashWeek.cans, isCansDeleteMode and the cans lists.
            case "かん":
                String cn_frequency_comment = "";
                // The comment line comes from the cans entry's frequency, read when the row is
                // bound.
                cn_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.cans.frequency);
                holder.itemCommentTextView.setText(cn_frequency_comment);
                // These static values apply only when the row is bound; a mode change without a
                // rebind reaches these positions through the animators.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing by a tap takes priority over navigation, so a tap on an open
                        // cans row never opens the detail screen.
                        if (isCansDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isCansDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("かん");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside edit mode this opener is invisible at alpha 0, and the
                        // isEditMode check keeps a tap on it from opening the row.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            // The flag is what later lets the body tap close this row and the
                            // delete button remove it.
                            isCansDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isCansDeleteMode) {
                                        // The cans label removed here is the same string that
                                        // parseSettingsItem wrote and that the switch matched.
                                        deleteItem("かん");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isCansDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The cans lists target this bind's views, so startAnimation moves whichever cell
                // currently shows the cans label, provided it was bound last.
                cansEditAnimatorList=null;
                cansNotEditAnimatorList=null;
                cansEditAnimatorList = new ArrayList<>();
                cansNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemCansArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemCansArrowEditAnimator.setDuration(500);
                cansEditAnimatorList.add(itemCansArrowEditAnimator);

                ObjectAnimator itemCansArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemCansArrowNotEditAnimator.setDuration(500);
                cansNotEditAnimatorList.add(itemCansArrowNotEditAnimator);

                ObjectAnimator itemCansDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemCansDeleteEditAnimator.setDuration(500);
                cansEditAnimatorList.add(itemCansDeleteEditAnimator);

                ObjectAnimator itemCansDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemCansDeleteNotEditAnimator.setDuration(500);
                cansNotEditAnimatorList.add(itemCansDeleteNotEditAnimator);

                ObjectAnimator itemCansTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemCansTitleEditAnimator.setDuration(500);
                cansEditAnimatorList.add(itemCansTitleEditAnimator);

                ObjectAnimator itemCansTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemCansTitleNotEditAnimator.setDuration(500);
                cansNotEditAnimatorList.add(itemCansTitleNotEditAnimator);
                break;
            // PET bottle category, bound to trashWeek.pet, isPetDeleteMode and the pet lists.
            case "ペットボトル":
                String pt_frequency_comment = "";
                // NewsUtil turns the pet entry's frequency into the comment text.
                pt_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.pet.frequency);
                holder.itemCommentTextView.setText(pt_frequency_comment);
                // Placement is decided per bind from isEditMode, so a list scrolled while in edit
                // mode binds new rows directly in the edit layout.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When this row is open the tap only closes it; a second tap is then
                        // needed to navigate outside edit mode.
                        if (isPetDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isPetDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            mFragment.startTrashWeekFragment("ペットボトル");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: in edit mode with every flag false, the tap slides this row
                        // open; if any other row is open, nothing happens.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            // Setting this flag makes getDeleteStatus true and makes the body tap
                            // close this row instead of ignoring it.
                            isPetDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isPetDeleteMode) {
                                        // deleteItem calls notifyDataSetChanged, so the list
                                        // rebinds and the row that follows shifts up into this
                                        // position.
                                        deleteItem("ペットボトル");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isPetDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The pet lists are rebuilt after the listeners are attached; both steps work on
                // this cell's holder.
                petEditAnimatorList=null;
                petNotEditAnimatorList=null;
                petEditAnimatorList = new ArrayList<>();
                petNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemPetArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemPetArrowEditAnimator.setDuration(500);
                petEditAnimatorList.add(itemPetArrowEditAnimator);

                ObjectAnimator itemPetArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemPetArrowNotEditAnimator.setDuration(500);
                petNotEditAnimatorList.add(itemPetArrowNotEditAnimator);

                ObjectAnimator itemPetDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemPetDeleteEditAnimator.setDuration(500);
                petEditAnimatorList.add(itemPetDeleteEditAnimator);

                ObjectAnimator itemPetDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemPetDeleteNotEditAnimator.setDuration(500);
                petNotEditAnimatorList.add(itemPetDeleteNotEditAnimator);

                ObjectAnimator itemPetTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemPetTitleEditAnimator.setDuration(500);
                petEditAnimatorList.add(itemPetTitleEditAnimator);

                ObjectAnimator itemPetTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemPetTitleNotEditAnimator.setDuration(500);
                petNotEditAnimatorList.add(itemPetTitleNotEditAnimator);
                break;
            // Last category, bound to trashWeek.other, isOtherDeleteMode and the other lists.
            case "その他":
                String other_frequency_comment = "";
                // The frequency for the other entry is shown beneath its title in the same way as
                // the rest.
                other_frequency_comment = NewsUtil.getTrashFrequencyText(trashWeek.other.frequency);
                holder.itemCommentTextView.setText(other_frequency_comment);
                // The placement block is identical in all nine cases; changing one layout value
                // means changing it in every case and in the matching animators.
                if (isEditMode) {
                    holder.itemArrowImageView.setAlpha(0f);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemOpenDeleteImageView.setAlpha(1f);
                    holder.itemOpenDeleteImageView.setTranslationX(0f);
                    holder.itemTitleTextView.setTranslationX(0f);
                } else {
                    holder.itemArrowImageView.setAlpha(1f);
                    holder.itemArrowImageView.setTranslationX(0f);
                    holder.itemOpenDeleteImageView.setAlpha(0f);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close and open offsets here use the same move_41 * 60 / 41 as every
                        // other case; move_41 = 82 gives 120.
                        if (isOtherDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isOtherDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else if (!isEditMode) {
                            // The label passed to the fragment matches the stored label, so the
                            // detail screen receives the same key for this category.
                            mFragment.startTrashWeekFragment("その他");
                        }
                    }
                });
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the other openers, this one depends only on the current mode and
                        // the shared flags, not on which row is open.
                        if (isEditMode && !getDeleteStatus()) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            // isOtherDeleteMode stays true until the body is tapped or the delete
                            // completes.
                            isOtherDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isOtherDeleteMode) {
                                        // Removal rebuilds items without this label; the label can
                                        // return only through addItem.
                                        deleteItem("その他");
                                        final_holder.itemArea.setTranslationX(0f);
                                        isOtherDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // The other lists complete the set of eighteen lists that startAnimation wraps,
                // two for each of the nine categories.
                otherEditAnimatorList=null;
                otherNotEditAnimatorList=null;
                otherEditAnimatorList = new ArrayList<>();
                otherNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemOtherArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, translateXCellOut);
                itemOtherArrowEditAnimator.setDuration(500);
                otherEditAnimatorList.add(itemOtherArrowEditAnimator);

                ObjectAnimator itemOtherArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, translateXCellIn);
                itemOtherArrowNotEditAnimator.setDuration(500);
                otherNotEditAnimatorList.add(itemOtherArrowNotEditAnimator);

                ObjectAnimator itemOtherDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, translateXDeleteIn);
                itemOtherDeleteEditAnimator.setDuration(500);
                otherEditAnimatorList.add(itemOtherDeleteEditAnimator);

                ObjectAnimator itemOtherDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, translateXDeleteOut);
                itemOtherDeleteNotEditAnimator.setDuration(500);
                otherNotEditAnimatorList.add(itemOtherDeleteNotEditAnimator);

                ObjectAnimator itemOtherTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0f);
                itemOtherTitleEditAnimator.setDuration(500);
                otherEditAnimatorList.add(itemOtherTitleEditAnimator);

                ObjectAnimator itemOtherTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0f, move_41);
                itemOtherTitleNotEditAnimator.setDuration(500);
                otherNotEditAnimatorList.add(itemOtherTitleNotEditAnimator);
                break;
        }

        // The returned cell carries its holder as its tag, so the next call can reuse it.
        return convertView;
    }

    /**
     * Combines the nine flags with OR. Every opener calls it to keep a second row from opening,
     * and it is public, so callers can also ask whether a row is open.
     */
    public boolean getDeleteStatus(){
        return (isBurnableDeleteMode || isBurningDeleteMode || isResourcesDeleteMode || isCoarseDeleteMode || isToxicDeleteMode || isBottlesDeleteMode || isCansDeleteMode || isPetDeleteMode || isOtherDeleteMode);
    }

    /**
     * Appends the label at the end, so a new category is listed last. The array is replaced by a
     * new one, the fragment receives the label, the action "add" and the new array, and the list
     * is told to rebind. Nothing here checks whether the label is already present.
     */
    public void addItem(String title){
        List<String> list = new ArrayList<>(Arrays.asList(items));
        list.add(title);
        items = list.toArray(new String[list.size()]);
        // The fragment is called before notifyDataSetChanged, so it sees the new array before the
        // list redraws.
        mFragment.saveNewsCustomizeSettingsTrashType(title, "add", items, false);
        this.notifyDataSetChanged();
    }

    public void deleteItem(String title){
        // List.remove(Object) removes only the first label equal to the argument. If the label is
        // absent, the contents stay the same, but the array is still replaced, saved with "delete"
        // and rebound. The remaining labels keep their order, so the rows after the removed one
        // move up by one.
        List<String> list = new ArrayList<>(Arrays.asList(items));
        list.remove(title);
        items = list.toArray(new String[list.size()]);
        // The action string tells the fragment which change produced the array it receives.
        mFragment.saveNewsCustomizeSettingsTrashType(title, "delete", items, false);
        this.notifyDataSetChanged();
    }

    /**
     * Wraps each category's current list in a new AnimatorSet and starts them all together. It
     * uses the Edit lists when isEditMode is true and the NotEdit lists otherwise, and each set
     * runs 500 ms. The lists come from getView, so a category whose row has never been bound since
     * construction still has a null list field.
     */
    public void startAnimation(){
        if (isEditMode) {
            // A new set is created on each call, so the previous run's set is replaced rather than
            // restarted.
            burnableEditAnimator = new AnimatorSet();
            burnableEditAnimator.playTogether(burnableEditAnimatorList);
            burnableEditAnimator.start();
            burningEditAnimator = new AnimatorSet();
            burningEditAnimator.playTogether(burningEditAnimatorList);
            burningEditAnimator.start();
            resourcesEditAnimator = new AnimatorSet();
            resourcesEditAnimator.playTogether(resourcesEditAnimatorList);
            resourcesEditAnimator.start();
            coarseEditAnimator = new AnimatorSet();
            coarseEditAnimator.playTogether(coarseEditAnimatorList);
            coarseEditAnimator.start();
            toxicEditAnimator = new AnimatorSet();
            toxicEditAnimator.playTogether(toxicEditAnimatorList);
            toxicEditAnimator.start();
            bottlesEditAnimator = new AnimatorSet();
            bottlesEditAnimator.playTogether(bottlesEditAnimatorList);
            bottlesEditAnimator.start();
            cansEditAnimator = new AnimatorSet();
            cansEditAnimator.playTogether(cansEditAnimatorList);
            cansEditAnimator.start();
            petEditAnimator = new AnimatorSet();
            petEditAnimator.playTogether(petEditAnimatorList);
            petEditAnimator.start();
            otherEditAnimator = new AnimatorSet();
            otherEditAnimator.playTogether(otherEditAnimatorList);
            otherEditAnimator.start();
        }
        else{
            // Leaving edit mode plays the reverse lists: the arrow comes back in, the opener
            // leaves to +move_41 and the title returns to move_41.
            burnableNotEditAnimator = new AnimatorSet();
            burnableNotEditAnimator.playTogether(burnableNotEditAnimatorList);
            burnableNotEditAnimator.start();
            burningNotEditAnimator = new AnimatorSet();
            burningNotEditAnimator.playTogether(burningNotEditAnimatorList);
            burningNotEditAnimator.start();
            resourcesNotEditAnimator = new AnimatorSet();
            resourcesNotEditAnimator.playTogether(resourcesNotEditAnimatorList);
            resourcesNotEditAnimator.start();
            coarseNotEditAnimator = new AnimatorSet();
            coarseNotEditAnimator.playTogether(coarseNotEditAnimatorList);
            coarseNotEditAnimator.start();
            toxicNotEditAnimator = new AnimatorSet();
            toxicNotEditAnimator.playTogether(toxicNotEditAnimatorList);
            toxicNotEditAnimator.start();
            bottlesNotEditAnimator = new AnimatorSet();
            bottlesNotEditAnimator.playTogether(bottlesNotEditAnimatorList);
            bottlesNotEditAnimator.start();
            cansNotEditAnimator = new AnimatorSet();
            cansNotEditAnimator.playTogether(cansNotEditAnimatorList);
            cansNotEditAnimator.start();
            petNotEditAnimator = new AnimatorSet();
            petNotEditAnimator.playTogether(petNotEditAnimatorList);
            petNotEditAnimator.start();
            otherNotEditAnimator = new AnimatorSet();
            otherNotEditAnimator.playTogether(otherNotEditAnimatorList);
            otherNotEditAnimator.start();
        }
    }

    /**
     * Sets the mode before animating so that startAnimation picks the matching lists. It does not
     * rebind, so visible rows reach the new layout only through the animators, and later binds
     * place rows statically in the same positions.
     */
    public void changeEditMode(boolean is_edit_mode){
            isEditMode = is_edit_mode;
            this.startAnimation();
    }
}

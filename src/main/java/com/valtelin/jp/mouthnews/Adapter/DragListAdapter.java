/*
 * Backs a drag-sortable settings list of up to four rows: the news row, always present, plus the
 * numbers, fortune and trash rows whose settings have is_read set, each identified by its fixed
 * label in items. getView binds each row by label, sets its views straight to the resting state of
 * the current edit mode, wires tap handlers, and keeps per-label animator lists in fields that
 * changeEditMode and startAnimation later play. Dragging runs startDrag, doDrag, stopDrag over
 * currentPosition, and every order change is passed to the fragment's
 * saveNewsCustomizeSettingsOrder. The shared delete flags keep at most one row slid open.
 */
package com.valtelin.jp.mouthnews.Adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragment;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DragListAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;

    /**
     * Row labels in display order. Set once by parseSettingsItem and later replaced by new arrays
     * on add and delete; getView switches on these exact strings.
     */
    private String[] items = null;

    /**
     * Index of the row being dragged, or -1 when no drag is active; the row at this index is drawn
     * invisible.
     */
    private int currentPosition = -1;
    private boolean isEditMode = false;
    /**
     * At most one of the three delete flags is true at a time, because the open-delete handlers
     * check all three are false before setting any of them.
     */
    private boolean isNumbersDeleteMode = false;
    private boolean isFortuneDeleteMode = false;
    private boolean isTrashDeleteMode = false;

    private AnimatorSet newsEditAnimator = null;
    /**
     * Each list holds the animators built for the views of the most recently bound row with that
     * label, so only that row's views animate when the list is played.
     */
    private List<Animator> newsEditAnimatorList = null;
    private AnimatorSet newsNotEditAnimator = null;
    private List<Animator> newsNotEditAnimatorList = null;
    private AnimatorSet numbersEditAnimator = null;
    private List<Animator> numbersEditAnimatorList = null;
    private AnimatorSet numbersNotEditAnimator = null;
    private List<Animator> numbersNotEditAnimatorList = null;
    private AnimatorSet fortuneEditAnimator = null;
    private List<Animator> fortuneEditAnimatorList = null;
    private AnimatorSet fortuneNotEditAnimator = null;
    private List<Animator> fortuneNotEditAnimatorList = null;
    private AnimatorSet trashEditAnimator = null;
    private List<Animator> trashEditAnimatorList = null;
    private AnimatorSet trashNotEditAnimator = null;
    private List<Animator> trashNotEditAnimatorList = null;
    /**
     * Read from the title view's translationX of a freshly inflated row and reused as the slide
     * distance for the fade-and-slide animations; it stays 0 until the first row is inflated.
     */
    private float move_41 = 0;

    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings mSettings;

    private SettingsNewsCustomizeFragment mFragment;

    /**
     * The settings object must be non-null with its news, numbers, fortune, trash and weather
     * groups filled, since parseSettingsItem and getView read them directly.
     */
    public DragListAdapter(Activity context, SettingsNewsCustomizeFragment fragment, NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mSettings = settings;
        mFragment = fragment;
        parseSettingsItem();
    }

    /**
     * Only builds items while it is still null, so calls after the constructor change nothing.
     * Each included row's order minus 2 is its array index, so the orders of included rows must be
     * distinct values from 2 to size+1; an order outside that range throws
     * ArrayIndexOutOfBoundsException. Example: news order 2 and fortune order 3 with only fortune
     * read gives size 2 and items [news, fortune].
     */
    public void parseSettingsItem() {
        if(items == null) {
            // 表示するアイテムのorder順番を設定します。
            // 表示データの個数はニュース分1+各フラグONのアイテム数になります。
            int size = 1;
            if(mSettings.numbers.is_read) {
                size ++;
            }
            if(mSettings.fortune.is_read) {
                size ++;
            }
            if(mSettings.trash.is_read) {
                size ++;
            }
            items = new String[size];
            items[mSettings.news.order - 2] = "ニュース";
            if(mSettings.numbers.is_read) {
                items[mSettings.numbers.order - 2] = "指数";
            }
            if(mSettings.fortune.is_read) {
                items[mSettings.fortune.order - 2] = "占い";
            }
            if(mSettings.trash.is_read) {
                items[mSettings.trash.order - 2] = "ゴミ収集日";
            }
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves with a row whenever doDrag or a delete shifts the
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated without a parent; the holder caches its subviews so recycled
            // rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.cell_settings_dragable, null);

            holder = new ViewHolder();
            holder.itemDeleteTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_delete_button);
            holder.itemArea = (RelativeLayout) convertView.findViewById(R.id.settings_news_customize_item_area);
            holder.itemOpenDeleteImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_delete_open_button);
            holder.itemTitleTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_title);
            holder.itemCommentTextView = (TextView) convertView.findViewById(R.id.settings_news_customize_item_comment);
            holder.itemArrowImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_arrow);
            holder.itemDragImageView = (ImageView) convertView.findViewById(R.id.settings_news_customize_item_drag_button);

            // Overwritten on every inflation; the animation values below use whatever value it
            // holds when getView runs.
            move_41 = holder.itemTitleTextView.getTranslationX();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still carry listeners from another label, and the news case sets
        // none, so all three are cleared before the switch rewires them.
        holder.itemArea.setOnClickListener(null);
        holder.itemOpenDeleteImageView.setOnClickListener(null);
        holder.itemDeleteTextView.setOnClickListener(null);
        // clearAnimation only stops view Animations; the ObjectAnimators below are separate
        // property animations on the same views.
        holder.itemDeleteTextView.clearAnimation();
        holder.itemArea.clearAnimation();
        holder.itemOpenDeleteImageView.clearAnimation();
        holder.itemTitleTextView.clearAnimation();
        holder.itemCommentTextView.clearAnimation();
        holder.itemArrowImageView.clearAnimation();
        holder.itemDragImageView.clearAnimation();

        final ViewHolder final_holder = holder;

        holder.itemTitleTextView.setText((String) getItem(position));

        // Shared property values for this call. With move_41 = 40, move_to_right slides 0 to -40,
        // move_from_right -40 to 0, move_to_left 0 to 40 and move_from_left 40 to 0.
        PropertyValuesHolder fade_in = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        PropertyValuesHolder fade_out = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder move_to_right = PropertyValuesHolder.ofFloat("translationX", 0.0f, move_41 * -1.0f);
        PropertyValuesHolder move_from_right = PropertyValuesHolder.ofFloat("translationX", move_41 * -1.0f, 0.0f);
        PropertyValuesHolder move_to_left = PropertyValuesHolder.ofFloat("translationX", 0.0f, move_41);
        PropertyValuesHolder move_from_left = PropertyValuesHolder.ofFloat("translationX", move_41, 0.0f);

        switch ((String) getItem(position)) {
            case "ニュース":
                // The news row has no delete, comment or arrow views and never gets a tap
                // listener, so it can be dragged but not opened or deleted.
                holder.itemDeleteTextView.setVisibility(View.GONE);
                holder.itemOpenDeleteImageView.setVisibility(View.GONE);
                holder.itemCommentTextView.setVisibility(View.GONE);
                holder.itemArrowImageView.setVisibility(View.GONE);
                holder.itemTitleTextView.setTranslationX(0);
                holder.itemCommentTextView.setText("");

                // MoveImageの場合、アニメーターがOFFの状態なのでAlpha1,x=0の制御を行う
                if(isEditMode) {
                    // Puts the drag handle at the end state of the matching animation (edit:
                    // visible at 0, otherwise transparent at move_41) so a row bound mid-mode
                    // looks like the animation already ran.
                    holder.itemDragImageView.setAlpha(1);
                    holder.itemDragImageView.setTranslationX(0);
                } else {
                    holder.itemDragImageView.setAlpha(0);
                    holder.itemDragImageView.setTranslationX(move_41);
                }

                // Fresh lists replace the old ones, dropping animators that targeted views of a
                // previously bound news row.
                newsEditAnimatorList = null;
                newsNotEditAnimatorList = null;

                newsEditAnimatorList = new ArrayList<>();
                newsNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemNewsDragEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_in, move_from_right);
                itemNewsDragEditAnimator.setDuration(500);
                newsEditAnimatorList.add(itemNewsDragEditAnimator);

                ObjectAnimator itemNewsDragNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_out, move_to_right);
                itemNewsDragNotEditAnimator.setDuration(500);
                newsNotEditAnimatorList.add(itemNewsDragNotEditAnimator);
                break;
            case "指数":
                // Restores visibility that a recycled news or trash row may have set to GONE.
                holder.itemDeleteTextView.setVisibility(View.VISIBLE);
                holder.itemOpenDeleteImageView.setVisibility(View.VISIBLE);
                holder.itemCommentTextView.setVisibility(View.VISIBLE);
                holder.itemArrowImageView.setVisibility(View.VISIBLE);
                holder.itemTitleTextView.setTranslationX(move_41);

                // Shows the weather label when the stored weather setting uses GPS, otherwise the
                // prefecture text for its area code.
                String numbers_comment = "現在地の天気";
                if(!mSettings.weather.is_used_gps) {
                    numbers_comment = NewsUtil.getStatesText(mSettings.weather.area_code);
                }
                holder.itemCommentTextView.setText(numbers_comment);

                // MoveImageの場合、アニメーターがOFFの状態なのでAlpha1,x=0の制御を行う
                if(isEditMode) {
                    // Edit-mode resting state: arrow hidden and shifted by -move_41, drag handle
                    // and delete opener fully shown at 0, title moved back to 0.
                    holder.itemArrowImageView.setAlpha(0);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemDragImageView.setAlpha(1);
                    holder.itemDragImageView.setTranslationX(0);
                    holder.itemOpenDeleteImageView.setAlpha(1);
                    holder.itemOpenDeleteImageView.setTranslationX(0);
                    holder.itemTitleTextView.setTranslationX(0);
                } else {

                    // Non-edit resting state, the mirror of the edit branch, matching where the
                    // not-edit animators end.
                    holder.itemArrowImageView.setAlpha(1);
                    holder.itemArrowImageView.setTranslationX(0);
                    holder.itemDragImageView.setAlpha(0);
                    holder.itemDragImageView.setTranslationX(move_41);
                    holder.itemOpenDeleteImageView.setAlpha(0);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }

                // Tapping the row either closes an open delete slide or, when not in edit mode,
                // opens the numbers detail screen; in edit mode with no slide open it does
                // nothing.
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isNumbersDeleteMode) {
                            // Slides the row back from its open offset; with move_41 = 41 the open
                            // offset is 41 * 60 / 41 = 60, and with 82 it is 120.
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0.0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isNumbersDeleteMode = false;
                            // Dropping the delete listener here means the delete button does
                            // nothing once the row is closed.
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else {
                            if(!isEditMode) {
                                mFragment.startNextFragment("numbers");
                            }
                        }
                    }
                });

                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens only when no row of any label is open, which keeps the three
                        // delete flags mutually exclusive.
                        if (!isNumbersDeleteMode && !isFortuneDeleteMode && !isTrashDeleteMode) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0.0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isNumbersDeleteMode = true;
                            // The delete button becomes live only after the row is slid open, and
                            // checks the flag again so a tap after closing is ignored.
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isNumbersDeleteMode) {
                                        deleteItem("指数");
                                        // The offset is reset at once, without animation, because
                                        // after deleteItem the adapter refreshes and this view may
                                        // be rebound to another label.
                                        final_holder.itemArea.setTranslationX(0);
                                        isNumbersDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Four edit and four not-edit animators are added below, one per moving view:
                // arrow, drag handle, delete opener and title.
                numbersEditAnimatorList = null;
                numbersNotEditAnimatorList = null;

                numbersEditAnimatorList = new ArrayList<>();
                numbersNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemNumbersArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, move_to_right);
                itemNumbersArrowEditAnimator.setDuration(500);
                numbersEditAnimatorList.add(itemNumbersArrowEditAnimator);

                ObjectAnimator itemNumbersArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, move_from_right);
                itemNumbersArrowNotEditAnimator.setDuration(500);
                numbersNotEditAnimatorList.add(itemNumbersArrowNotEditAnimator);

                ObjectAnimator itemNumbersDragEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_in, move_from_right);
                itemNumbersDragEditAnimator.setDuration(500);
                numbersEditAnimatorList.add(itemNumbersDragEditAnimator);

                ObjectAnimator itemNumbersDragNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_out, move_to_right);
                itemNumbersDragNotEditAnimator.setDuration(500);
                numbersNotEditAnimatorList.add(itemNumbersDragNotEditAnimator);

                ObjectAnimator itemNumbersDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, move_from_left);
                itemNumbersDeleteEditAnimator.setDuration(500);
                numbersEditAnimatorList.add(itemNumbersDeleteEditAnimator);

                ObjectAnimator itemNumbersDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, move_to_left);
                itemNumbersDeleteNotEditAnimator.setDuration(500);
                numbersNotEditAnimatorList.add(itemNumbersDeleteNotEditAnimator);

                // The title slides from move_41 to 0 in edit mode, making room for the delete
                // opener that fades in from the left.
                ObjectAnimator itemNumbersTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0);
                itemNumbersTitleEditAnimator.setDuration(500);
                numbersEditAnimatorList.add(itemNumbersTitleEditAnimator);

                ObjectAnimator itemNumbersTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0, move_41);
                itemNumbersTitleNotEditAnimator.setDuration(500);
                numbersNotEditAnimatorList.add(itemNumbersTitleNotEditAnimator);

                break;
            case "占い":
                // Same layout and state handling as the numbers row, but with fortune's flag,
                // label and detail screen.
                holder.itemDeleteTextView.setVisibility(View.VISIBLE);
                holder.itemOpenDeleteImageView.setVisibility(View.VISIBLE);
                holder.itemCommentTextView.setVisibility(View.VISIBLE);
                holder.itemArrowImageView.setVisibility(View.VISIBLE);
                holder.itemTitleTextView.setTranslationX(move_41);

                String fortune_comment = "未選択";
                // A fortune_code of 0 is shown as the not-selected label; any other code is turned
                // into text by NewsUtil.
                if (mSettings.fortune.fortune_code != 0) {
                    fortune_comment = NewsUtil.getFortuneText(mSettings.fortune.fortune_code);
                }
                holder.itemCommentTextView.setText(fortune_comment);

                // MoveImageの場合、アニメーターがOFFの状態なのでAlpha1,x=0の制御を行う
                if(isEditMode) {
                    holder.itemArrowImageView.setAlpha(0);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemDragImageView.setAlpha(1);
                    holder.itemDragImageView.setTranslationX(0);
                    holder.itemOpenDeleteImageView.setAlpha(1);
                    holder.itemOpenDeleteImageView.setTranslationX(0);
                    holder.itemTitleTextView.setTranslationX(0);
                } else {

                    holder.itemArrowImageView.setAlpha(1);
                    holder.itemArrowImageView.setTranslationX(0);
                    holder.itemDragImageView.setAlpha(0);
                    holder.itemDragImageView.setTranslationX(move_41);
                    holder.itemOpenDeleteImageView.setAlpha(0);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }

                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the open offset and 500 ms timing with the other rows, but reads
                        // and clears only the fortune flag.
                        if(isFortuneDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0.0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isFortuneDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else {
                            if(!isEditMode) {
                                mFragment.startNextFragment("fortune");
                            }
                        }
                    }
                });

                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check of all three flags means opening fortune is refused while the
                        // numbers or trash row is open.
                        if (!isNumbersDeleteMode && !isFortuneDeleteMode && !isTrashDeleteMode) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0.0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isFortuneDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isFortuneDeleteMode) {
                                        deleteItem("占い");
                                        final_holder.itemArea.setTranslationX(0);
                                        isFortuneDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Replaces the fortune lists, so startAnimation drives the views of this latest
                // fortune row.
                fortuneEditAnimatorList = null;
                fortuneNotEditAnimatorList = null;

                fortuneEditAnimatorList = new ArrayList<>();
                fortuneNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemFortuneArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, move_to_right);
                itemFortuneArrowEditAnimator.setDuration(500);
                fortuneEditAnimatorList.add(itemFortuneArrowEditAnimator);

                ObjectAnimator itemFortuneArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, move_from_right);
                itemFortuneArrowNotEditAnimator.setDuration(500);
                fortuneNotEditAnimatorList.add(itemFortuneArrowNotEditAnimator);

                ObjectAnimator itemFortuneDragEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_in, move_from_right);
                itemFortuneDragEditAnimator.setDuration(500);
                fortuneEditAnimatorList.add(itemFortuneDragEditAnimator);

                ObjectAnimator itemFortuneDragNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_out, move_to_right);
                itemFortuneDragNotEditAnimator.setDuration(500);
                fortuneNotEditAnimatorList.add(itemFortuneDragNotEditAnimator);

                ObjectAnimator itemFortuneDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, move_from_left);
                itemFortuneDeleteEditAnimator.setDuration(500);
                fortuneEditAnimatorList.add(itemFortuneDeleteEditAnimator);

                ObjectAnimator itemFortuneDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, move_to_left);
                itemFortuneDeleteNotEditAnimator.setDuration(500);
                fortuneNotEditAnimatorList.add(itemFortuneDeleteNotEditAnimator);

                ObjectAnimator itemFortuneTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0);
                itemFortuneTitleEditAnimator.setDuration(500);
                fortuneEditAnimatorList.add(itemFortuneTitleEditAnimator);

                ObjectAnimator itemFortuneTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0, move_41);
                itemFortuneTitleNotEditAnimator.setDuration(500);
                fortuneNotEditAnimatorList.add(itemFortuneTitleNotEditAnimator);

                break;
            case "ゴミ収集日":
                // The trash row has no comment line: the comment view is hidden and emptied, while
                // arrow, opener and delete button stay visible.
                holder.itemDeleteTextView.setVisibility(View.VISIBLE);
                holder.itemOpenDeleteImageView.setVisibility(View.VISIBLE);
                holder.itemCommentTextView.setVisibility(View.GONE);
                holder.itemArrowImageView.setVisibility(View.VISIBLE);
                holder.itemTitleTextView.setTranslationX(move_41);
                holder.itemCommentTextView.setText("");

                // MoveImageの場合、アニメーターがOFFの状態なのでAlpha1,x=0の制御を行う
                if(isEditMode) {
                    holder.itemArrowImageView.setAlpha(0);
                    holder.itemArrowImageView.setTranslationX(move_41 * -1);
                    holder.itemDragImageView.setAlpha(1);
                    holder.itemDragImageView.setTranslationX(0);
                    holder.itemOpenDeleteImageView.setAlpha(1);
                    holder.itemOpenDeleteImageView.setTranslationX(0);
                    holder.itemTitleTextView.setTranslationX(0);
                } else {

                    holder.itemArrowImageView.setAlpha(1);
                    holder.itemArrowImageView.setTranslationX(0);
                    holder.itemDragImageView.setAlpha(0);
                    holder.itemDragImageView.setTranslationX(move_41);
                    holder.itemOpenDeleteImageView.setAlpha(0);
                    holder.itemOpenDeleteImageView.setTranslationX(move_41);
                    holder.itemTitleTextView.setTranslationX(move_41);
                }

                // Navigation target here is the trash detail screen; the close path mirrors the
                // other removable rows.
                holder.itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isTrashDeleteMode) {
                            ObjectAnimator newsItemAreaCloseAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{move_41 * 60 / 41, 0.0f});
                            newsItemAreaCloseAnimator.setDuration(500);
                            newsItemAreaCloseAnimator.start();
                            isTrashDeleteMode = false;
                            final_holder.itemDeleteTextView.setOnClickListener(null);
                        } else {
                            if(!isEditMode) {
                                mFragment.startNextFragment("trash");
                            }
                        }
                    }
                });

                // Same one-open-row guard as the numbers and fortune openers.
                holder.itemOpenDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isNumbersDeleteMode && !isFortuneDeleteMode && !isTrashDeleteMode) {
                            ObjectAnimator newsItemAreaOpenAnimator = ObjectAnimator.ofFloat(final_holder.itemArea, "translationX", new float[]{0.0f, move_41 * 60 / 41});
                            newsItemAreaOpenAnimator.setDuration(500);
                            newsItemAreaOpenAnimator.start();
                            isTrashDeleteMode = true;
                            final_holder.itemDeleteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isTrashDeleteMode) {
                                        deleteItem("ゴミ収集日");
                                        final_holder.itemArea.setTranslationX(0);
                                        isTrashDeleteMode = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Rebuilt on each bind of the trash row, in the same arrow, drag, delete, title
                // order as the other rows.
                trashEditAnimatorList = null;
                trashNotEditAnimatorList = null;

                trashEditAnimatorList = new ArrayList<>();
                trashNotEditAnimatorList = new ArrayList<>();

                ObjectAnimator itemTrashArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_out, move_to_right);
                itemTrashArrowEditAnimator.setDuration(500);
                trashEditAnimatorList.add(itemTrashArrowEditAnimator);

                ObjectAnimator itemTrashArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemArrowImageView, fade_in, move_from_right);
                itemTrashArrowNotEditAnimator.setDuration(500);
                trashNotEditAnimatorList.add(itemTrashArrowNotEditAnimator);

                ObjectAnimator itemTrashDragEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_in, move_from_right);
                itemTrashDragEditAnimator.setDuration(500);
                trashEditAnimatorList.add(itemTrashDragEditAnimator);

                ObjectAnimator itemTrashDragNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemDragImageView, fade_out, move_to_right);
                itemTrashDragNotEditAnimator.setDuration(500);
                trashNotEditAnimatorList.add(itemTrashDragNotEditAnimator);

                ObjectAnimator itemTrashDeleteEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_in, move_from_left);
                itemTrashDeleteEditAnimator.setDuration(500);
                trashEditAnimatorList.add(itemTrashDeleteEditAnimator);

                ObjectAnimator itemTrashDeleteNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemOpenDeleteImageView, fade_out, move_to_left);
                itemTrashDeleteNotEditAnimator.setDuration(500);
                trashNotEditAnimatorList.add(itemTrashDeleteNotEditAnimator);

                ObjectAnimator itemTrashTitleEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", move_41, 0);
                itemTrashTitleEditAnimator.setDuration(500);
                trashEditAnimatorList.add(itemTrashTitleEditAnimator);

                ObjectAnimator itemTrashTitleNotEditAnimator = ObjectAnimator.ofFloat(holder.itemTitleTextView, "translationX", 0, move_41);
                itemTrashTitleNotEditAnimator.setDuration(500);
                trashNotEditAnimatorList.add(itemTrashTitleNotEditAnimator);

                break;
            // Any other label keeps whatever visibility, offsets and alpha the recycled row had,
            // and only its title is updated.
            default:
                break;
        }

        // The dragged row is drawn invisible while it keeps its place, so only the floating drag
        // image is seen.
        if (position == currentPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Must be called before doDrag, which reads items[currentPosition] and would throw while it is
     * still -1.
     */
    public void startDrag(int position) {
        currentPosition = position;
    }

    /**
     * Moves the dragged label to newPosition by shifting the labels between. Example: [A,B,C,D]
     * from 1 to 3 copies C to index 1 and D to index 2, then puts B at 3, giving [A,C,D,B] with
     * currentPosition 3. Equal positions change nothing; both indices must lie inside items.
     */
    public void doDrag(int newPosition) {
        String item = items[currentPosition];
        if (currentPosition < newPosition) {
            for (int i = currentPosition; i < newPosition; i++) {
                items[i] = items[i + 1];
            }
        } else if (currentPosition > newPosition) {
            for (int i = currentPosition; i > newPosition; i--) {
                items[i] = items[i - 1];
            }
        }
        items[newPosition] = item;
        // Keeps tracking the dragged label so the next doDrag starts from its new slot and getView
        // hides the right row.
        currentPosition = newPosition;
    }

    /**
     * Ends the drag and saves the whole order once, not on every doDrag step.
     */
    public void stopDrag() {
        currentPosition = -1;
        mFragment.saveNewsCustomizeSettingsOrder(items);
    }

    /**
     * True while any row is slid open to show its delete button.
     */
    public boolean getDeleteStatus() {
        if(isNumbersDeleteMode || isFortuneDeleteMode || isTrashDeleteMode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends to the end and saves; duplicate labels are not checked. Only the four known labels
     * are given their full layout by getView.
     */
    public void addItem(String title) {
        List<String> list = new ArrayList<>(Arrays.asList(items));
        list.add(title);
        items = list.toArray(new String[list.size()]);
        mFragment.saveNewsCustomizeSettingsOrder(items);
        notifyDataSetChanged();
    }

    public void deleteItem(String title) {
        List<String> list = new ArrayList<>(Arrays.asList(items));
        // Removes the first matching label only; if none matches the array is unchanged but is
        // still saved and refreshed.
        list.remove(title);
        items = list.toArray(new String[list.size()]);
        mFragment.saveNewsCustomizeSettingsOrder(items);

        // Drops the removed label's animator lists; they are rebuilt only if getView binds that
        // label again.
        switch (title) {
            case "指数":
                numbersEditAnimatorList = null;
                numbersNotEditAnimatorList = null;
                break;
            case "占い":
                fortuneEditAnimatorList = null;
                fortuneNotEditAnimatorList = null;
                break;
            case "ゴミ収集日":
                trashEditAnimatorList = null;
                trashNotEditAnimatorList = null;
                break;
            default:
                break;
        }

        notifyDataSetChanged();
    }

    /**
     * Builds new AnimatorSets on each call from the current lists and starts all four at once,
     * each animator running 500 ms. Which lists play depends on isEditMode, so the mode must be
     * set first.
     */
    public void startAnimation() {
        if (isEditMode) {
            newsEditAnimator = new AnimatorSet();
            newsEditAnimator.playTogether(newsEditAnimatorList);
            newsEditAnimator.start();
            numbersEditAnimator = new AnimatorSet();
            numbersEditAnimator.playTogether(numbersEditAnimatorList);
            numbersEditAnimator.start();
            fortuneEditAnimator = new AnimatorSet();
            fortuneEditAnimator.playTogether(fortuneEditAnimatorList);
            fortuneEditAnimator.start();
            trashEditAnimator = new AnimatorSet();
            trashEditAnimator.playTogether(trashEditAnimatorList);
            trashEditAnimator.start();
        } else {
            newsNotEditAnimator = new AnimatorSet();
            newsNotEditAnimator.playTogether(newsNotEditAnimatorList);
            newsNotEditAnimator.start();
            numbersNotEditAnimator = new AnimatorSet();
            numbersNotEditAnimator.playTogether(numbersNotEditAnimatorList);
            numbersNotEditAnimator.start();
            fortuneNotEditAnimator = new AnimatorSet();
            fortuneNotEditAnimator.playTogether(fortuneNotEditAnimatorList);
            fortuneNotEditAnimator.start();
            trashNotEditAnimator = new AnimatorSet();
            trashNotEditAnimator.playTogether(trashNotEditAnimatorList);
            trashNotEditAnimator.start();
        }
    }

    /**
     * Sets the mode before startAnimation, since startAnimation picks the edit or not-edit lists
     * from it.
     */
    public void changeEditMode(boolean is_edit_mode) {
        isEditMode = is_edit_mode;
        startAnimation();
    }

    /**
     * Caches one row's subviews, stored as the row view's tag and read back when the row is
     * recycled.
     */
    private static class ViewHolder {
        ImageView itemDragImageView;
        RelativeLayout itemArea;
        ImageView itemOpenDeleteImageView;
        TextView itemTitleTextView;
        TextView itemCommentTextView;
        ImageView itemArrowImageView;
        TextView itemDeleteTextView;
    }
}

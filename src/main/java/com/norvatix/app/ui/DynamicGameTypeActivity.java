/*
 * Lets the user reorder game types in a three-column drag-and-drop grid and pick one, then reports
 * the outcome over EventBus when the screen closes. handleIntent splits the incoming list into
 * favourites and others and lays them out as favourites, blank fillers, one tip divider, others
 * and more fillers; the adapter draws that same gameTypes list. A drop reshuffles the list,
 * updateGameTypeIndex reassigns favourite flags and indexes from each item's side of the divider
 * and saves them, and the layout is rebuilt. After any real drop, mode becomes EDIT, so closing
 * posts an edit event instead of a selection event.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.norvatix.app.R;
import com.norvatix.app.adapter.DynamicGameTypeAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.event.EditGameTypeEvent;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.widget.cooldraganddrop.CoolDragAndDropGridView;
import com.norvatix.widget.cooldraganddrop.SimpleScrollingStrategy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicGameTypeActivity extends BaseFragmentActivity {
	public static final String EXTRA_GAME_TYPES = "gameTypes";
	public static final String EXTRA_CUR_GAME_TYPE = "curGameType";

	/**
	 * CHOOSE and EDIT are the two values of mode; onBackPressed posts a different event for each.
	 */
	private static final int CHOOSE = 1;
	private static final int EDIT = 2;
	/**
	 * Column count shared by the adapter and by the loops that append filler entries.
	 */
	private final int colCount = 3;

	private ImageButton ibCancel;
	private CoolDragAndDropGridView gvGameType;

	private GameType curGameType;
	/**
	 * Display list shared with the adapter and indexed by grid position; myGameTypes and
	 * otherGameTypes are scratch lists rebuilt from it.
	 */
	private List<GameType> gameTypes = new ArrayList<GameType>();
	private List<GameType> myGameTypes = new ArrayList<GameType>();
	private List<GameType> otherGameTypes = new ArrayList<GameType>();

	private DynamicGameTypeAdapter gameTypeAdapter;

	private VideoDBManager dbManager;

	/**
	 * Starts as CHOOSE and switches to EDIT only after a drop that moved an item; nothing in this
	 * class switches it back.
	 */
	private int mode = CHOOSE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_dynamic_game_type);

		dbManager = appContext.getDbManager();

		// handleIntent must run before initView, which reads curGameType and hands gameTypes to
		// the adapter; without the current-type extra, initView throws.
		handleIntent();

		initView();
	}

	@Override
	protected void initView() {
		ScrollView svGameType = (ScrollView) findViewById(R.id.svGameType);
		gvGameType = (CoolDragAndDropGridView) findViewById(R.id.gvGameType);
		gameTypeAdapter = new DynamicGameTypeAdapter(appContext);
		gameTypeAdapter.setTypes(gameTypes);
		gameTypeAdapter.setCurGameType(curGameType.getGtype());

		gameTypeAdapter.setColCount(colCount);
		gvGameType.setAdapter(gameTypeAdapter);
		gvGameType.setScrollingStrategy(new SimpleScrollingStrategy(svGameType));
		gvGameType
				.setDragAndDropListener(new CoolDragAndDropGridView.DragAndDropListener() {
					@Override
					public void onDragItem(int position) {
					}

					@Override
					public void onDraggingItem(int originPosition,
							int newPosition) {
					}

					@Override
					public void onDropItem(int originPosition, int newPosition) {
						// Moves the dragged item by adjacent swaps. Example: origin 1 and new 3
						// swap (1,2) then (2,3), so the item lands at 3 and the two items after it
						// shift back to 1 and 2.
						if (originPosition != newPosition) {
							boolean isChangeCur = false;
							GameType gameTypeOrigin = gameTypes
									.get(originPosition);
							if (originPosition < newPosition) {
								for (int i = originPosition; i < newPosition; i++) {
									Collections.swap(gameTypes, i, i + 1);
								}
							} else if (originPosition > newPosition) {
								for (int i = originPosition; i > newPosition; i--) {
									Collections.swap(gameTypes, i, i - 1);
								}
							}
							gameTypes.set(newPosition, gameTypeOrigin);
							
							/**
							 * a recommended game type may not be dropped behind the tip; undo such a move
							 */
							if(gameTypeOrigin.isRecommend()){
								// Looks only at the entries before the drop slot for a tip; if one
								// is found, the item is removed and reinserted at its origin,
								// restoring the previous order before anything is saved.
								boolean isPre = false;
								for(int i = 0;i < newPosition; i++){
									GameType gameType = gameTypes.get(i);
									if(gameType.getGtype() != null && !"".equals(gameType.getGtype()) && gameType.isTip()){
										isPre = true;
										break;
									}
								}
								if(isPre){
									gameTypes.remove(newPosition);
									gameTypes.add(originPosition, gameTypeOrigin);
								}
							}

							// Must run while the tip still sits between the two groups, because
							// favourite status is derived from each item's position relative to
							// it; it also writes every real entry to the database.
							updateGameTypeIndex();

							// Rebuilds the grouped layout from scratch, dropping the old tip and
							// blank fillers, since only non-tip entries with a non-empty gtype are
							// kept.
							myGameTypes.clear();
							otherGameTypes.clear();
							for (GameType gameType : gameTypes) {
								if (gameType.getGtype() != null
										&& !"".equals(gameType.getGtype())) {
									if (gameType.isTip() == true) {
										continue;
									}
									if (gameType.isFav()) {
										myGameTypes.add(gameType);
									} else {
										otherGameTypes.add(gameType);
									}
									// isChangeCur ends true only when the current type's entry is
									// now non-favourite and its flag differs from curGameType's,
									// i.e. it was dragged out of the favourites.
									if (gameType.getGtype().equals(
											curGameType.getGtype())) {
										if(curGameType.isFav() == gameType.isFav()){
											isChangeCur = false;
											continue;
										}
										if (gameType.isFav() == false) {
											isChangeCur = true;
										} else {
											isChangeCur = false;
										}
									}
								}
							}

							gameTypes.clear();

							// Appends blank GameType entries, as many as size % colCount; isStatic
							// keeps these fixed in the grid.
							for (int i = 0; i < myGameTypes.size() % colCount; i++) {
								myGameTypes.add(new GameType());
							}

							gameTypes.addAll(myGameTypes);

							gameTypes.add(GameType.createTip());

							for (int i = 0; i < otherGameTypes.size()
									% colCount; i++) {
								otherGameTypes.add(new GameType());
							}

							gameTypes.addAll(otherGameTypes);

							// A current type moved out of the favourites is replaced by the first
							// favourite; with no favourites left, curGameType stays as it was.
							if (isChangeCur && !myGameTypes.isEmpty()) {
								curGameType = myGameTypes.get(0);
								gameTypeAdapter.setCurGameType(curGameType.getGtype());
							}

							gameTypeAdapter.notifyDataSetChanged();
							mode = EDIT;
						}
					}

					@Override
					public boolean isDragAndDropEnabled(int position) {
						return true;
					}

					@Override
					public boolean isStatic(int position) {
						// The tip and blank entries can neither be dragged nor displaced.
						GameType gameType = gameTypes.get(position);
						if (gameType.isTip()) {
							return true;
						} else if (gameType.getGtype() == null
								|| "".equals(gameType.getGtype())) {
							return true;
						}
						return false;
					}
				});
		gvGameType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				GameType gameType = gameTypes.get(position);
				// Only real favourite entries are selectable; taps on the tip, blanks or other
				// types do nothing.
				if (!gameType.isTip() && gameType.isFav()) {
					// Finds the grid position of the currently highlighted type to clear its
					// background; falls back to position 0 if none matches.
					int prePosition = 0;
					for (GameType gameType2 : gameTypes) {
						if (gameType2.getGtype() != null && gameType2.getGtype().equals(
								gameTypeAdapter.getCurGameType())) {
							prePosition = gameTypes.indexOf(gameType2);
							break;
						}
					}
					gvGameType.getChildAt(prePosition)
							.setBackgroundResource(R.color.full_transparent);
					gvGameType.getChildAt(position)
							.setBackgroundResource(R.color.color_bright_gray);
					// Keeps EDIT if a drop already happened, so closing then reports the edit
					// rather than a plain selection.
					mode = mode == EDIT ? EDIT : CHOOSE;
					curGameType = gameType;
					onBackPressed();
				}
			}
		});
		gvGameType.setOnTrackTouchEventListener(new CoolDragAndDropGridView.OnTrackTouchEventsListener() {
			@Override
			public void trackTouchEvents(MotionEvent event) {
				// Each touch-down puts the grid into drag-and-drop mode.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					gvGameType.startDragAndDrop();
			}
		});
		ibCancel = (ImageButton) findViewById(R.id.ibCancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top,
				R.anim.slide_out_to_top);
		// gtype must be numeric text here, as Integer.valueOf throws NumberFormatException
		// otherwise.
		if (mode == CHOOSE) {
			int gtype = Integer.valueOf(curGameType.getGtype());
			GameTypeChangeEvent event = new GameTypeChangeEvent(gtype);
			EventBus.getDefault().post(event);
		} else {
			EditGameTypeEvent event = new EditGameTypeEvent(curGameType);
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Reads both extras and builds the initial layout: favourites, fillers, one tip, other types,
	 * fillers, keeping the incoming order within each group. Both extras must be present; a
	 * missing list makes the loop throw.
	 */
	private void handleIntent() {
		curGameType = (GameType) getIntent().getSerializableExtra(
				EXTRA_CUR_GAME_TYPE);
		gameTypes = (List<GameType>) getIntent().getSerializableExtra(
				EXTRA_GAME_TYPES);
		for (GameType gameType : gameTypes) {
			if (gameType.isFav()) {
				myGameTypes.add(gameType);
			} else {
				otherGameTypes.add(gameType);
			}
		}
		gameTypes.clear();
		for (int i = 0; i < myGameTypes.size() % colCount; i++) {
			myGameTypes.add(new GameType());
		}

		gameTypes.addAll(myGameTypes);
		gameTypes.add(GameType.createTip());

		for (int i = 0; i < otherGameTypes.size() % colCount; i++) {
			otherGameTypes.add(new GameType());
		}

		gameTypes.addAll(otherGameTypes);
	}

	/**
	 * Returns the position of the first tip entry with a non-empty gtype, or -1 if there is none;
	 * updateGameTypeIndex uses it as the divider.
	 */
	private int getStaticIndex() {
		for (GameType gameType : gameTypes) {
			if (gameType.getGtype() != null && !"".equals(gameType.getGtype())) {
				if (gameType.isTip() == true) {
					return gameTypes.indexOf(gameType);
				}
			}
		}
		return -1;
	}

	/**
	 * Gives each real entry a running index across both groups and marks it favourite when it sits
	 * before the divider. Example: [A, B, tip, C] gives divider 2, so A is favourite 0, B
	 * favourite 1, C non-favourite 2. With no divider (-1), every entry becomes non-favourite.
	 */
	private void updateGameTypeIndex() {
		int index = getStaticIndex();
		int curIndex = 0;
		for (GameType gameType : gameTypes) {
			if (gameType.getGtype() != null && !"".equals(gameType.getGtype())) {
				if (gameType.isTip() == true) {
					continue;
				} else {
					if (gameTypes.indexOf(gameType) < index) {
						gameType.setIsFav(true);
						gameType.setIndex(curIndex);
					} else {
						gameType.setIsFav(false);
						gameType.setIndex(curIndex);
					}
					// Inserts entries the database does not yet hold and updates the rest; a
					// failure is printed and the loop carries on with the next entry.
					try {
						GameType localGameType = dbManager.queryGameTypeByGtype(gameType.getGtype());
						if(localGameType == null){
							dbManager.addGameType(gameType);
						}else{
							dbManager.updateGameType(gameType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					curIndex++;
				}
			}
		}
	}

}

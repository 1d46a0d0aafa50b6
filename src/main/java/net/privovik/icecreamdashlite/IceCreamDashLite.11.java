package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

/*
 * This file shows part of the IceCreamDashLite class: the per-frame game step that
 * advances messages, timers, block movement, desk guests and effects.
 * Members used here but declared elsewhere in the class:
 *   public int RAND(int r)
 *   public int getCocosX(int x, int wd)
 *   public int getCocosY(int y, int hd)
 *   public void setNewMessage(int mtype, int x, int y, int pt)
 *   public void switchBlk(int x1, int y1, int x2, int y2)
 *   public void processRawsNeeded()
 *   public void checkBlockBreak()
 *   public void checkBlockEmptyDown()
 *   public void checkBlockRegen()
 *   public void setNewElight(int x, int y)
 *   public void setNewGuest()
 *   public boolean allGuestOut()
 *   public boolean checkLeftOnlyMoney()
 */
public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants {

	///////////////////////////////////////////////////////////////////////
	// Game state
	///////////////////////////////////////////////////////////////////////
	private int BlockBreakingCount;
	private boolean BlockBreakingOn;
	private boolean GameplayStepReturn;
	private boolean arcadeOn;
	private boolean blockRegenOn;
	private int blockRegenTimer;
	private boolean changeMoveOn;
	private int changeTimer;
	private int comboCount;
	private boolean dropdownOn;
	private int dropdownTimer;
	private int each_score;
	private ChangeableText earn_txt;
	private boolean gameClear;
	private int gameClearTimer;
	private boolean gameOver;
	private int gameOverTimer;
	private Music mAngry1;
	private Music mAngry2;
	private Music mBGM;
	private TextureRegion mBeggarorderRegion;
	private TextureRegion mBombRegion;
	private Music mBye1;
	private Music mBye2;
	private Music mGameover;
	private Music mLeave1;
	private Music mLeave2;
	private Music mLeave3;
	private Music mMSFail;
	private Music mMSSucc;
	private TextureRegion mStarRegion;
	private TextureRegion mThunderRegion;
	private Music mUpbreak;
	private int missionCompTimer;
	private boolean pauseOn;
	private int playTimer;
	private ChangeableText res_txt;
	private boolean restoreMoveOn;
	private int restoreTimer;
	private int score;
	private int selChgDir;
	private int selblkx;
	private int selblky;
	private boolean slideOn;
	private int slidex;
	private Sprite spr_gameover;
	private Sprite spr_pickupcash;
	private Sprite spr_reachgoal;
	private Sprite spr_respan;
	private Sprite spr_slidebtn;
	private Sprite spr_tutorarrow;
	private Sprite spr_tutorcl;
	private ChangeableText timer_txt;
	private boolean tutorPause;
	private int tutorTurn;
	private boolean tutorialOn;
	private boolean upgradeOn;
	private int upgradePage;
	private int upgradeTimer;
	private TextureRegion[] mFruitRegion = new TextureRegion[7];
	private TextureRegion[] mTutorRegion = new TextureRegion[8];
	private TextureRegion[] mTipRegion = new TextureRegion[5];

	///////////////////////////////////////////////////////////////////////
	// Workings
	///////////////////////////////////////////////////////////////////////
	private int gameTimer = 0;

	///////////////////////////////////////////////////////////////////////
	// Application Expansions
	///////////////////////////////////////////////////////////////////////
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);
	String cfgFile = "icedashLCfg.dat";
	String recFile = "icedashLSav.dat";

	Message_Info[] msgInfo = new Message_Info[5];

	private Sprite[] spr_heart = new Sprite[10];
	private Sprite[] spr_resft = new Sprite[2];
	private Sprite[] spr_upgname = new Sprite[18];
	private Sprite[] spr_upgxmark = new Sprite[4];
	private Sprite[] spr_tutortxt = new Sprite[8];
	private Map_Info[][] block_map;
	private Effect_Bomb[] effectbomb;
	private Effect_Hilight[] elight;
	private Effect_Life[] elife;
	private Effect_Thunder[] ethunder;
	private Effect_Blow[] eblow;
	private Effect_Star[] estar;
	private Desk_Info[] desk;

	/**
	 * Runs one frame of play and returns GameplayStepReturn on every path. The sections run in a
	 * fixed order: messages, overlays, tutorial, slide bar, swap, restore, drop, break, regen,
	 * desks, changing blocks, effects, guest spawn and clock. Most grid sections also check the
	 * flags of the others, so a cascade settles one stage at a time.
	 */
	public boolean GameplayStep() {		
		// A paused frame leaves gameTimer alone, so every cadence that uses gameTimer (blinks,
		// guest patience, the clock) is frozen too.
		if(pauseOn) return GameplayStepReturn;
		
		int i;
		// Floating score messages rise one pixel per frame. mtext[0] is drawn offset by (1,1)
		// behind mtext[1], so the pair must always move and hide together.
		for(i=0; i<5; i++){
			if(msgInfo[i].on){
				msgInfo[i].y--;
				msgInfo[i].mtext[0].setPosition(msgInfo[i].x+1, msgInfo[i].y+1); 
				msgInfo[i].mtext[1].setPosition(msgInfo[i].x, msgInfo[i].y); 
				if(--msgInfo[i].timer <= 0){
					msgInfo[i].on = false;
					msgInfo[i].mtext[0].setVisible(false);
					msgInfo[i].mtext[1].setVisible(false);
				}
			}
		}

		// Mission complete text
		if(missionCompTimer > 0)
		{
			// Counts down two per frame, so the goal banner lasts half as many frames as the value
			// it was given.
			missionCompTimer -= 2;
			if(missionCompTimer <= 0)
			{
				missionCompTimer = 0;
				spr_reachgoal.setVisible(false);
			}
		}

		// Upgraded icecream list
		if(upgradeOn){
			// While the upgrade list is open the rest of the frame is skipped, and gameTimer does
			// not advance.
			upgradeTimer--;
			if(upgradeTimer <= 0){
				upgradeTimer = 0;
			}else{
				// The newly opened entries are marked as opened only on the last live frame. Until
				// then the !openedIcecream test below keeps them blinking.
				if(upgradeTimer == 1){
					for(i=0; i<18; i++){
						if(i < record.openedCount) record.openedIcecream[i] = true;
					}
				}

				// Page 0 shows entries 3..5, and the other pages show four entries each (6..9,
				// 10..13, 14..17). spr_upgxmark has 4 slots, so i minus the page's first index
				// must stay in 0..3.
				if(upgradePage == 0){
					for(i=3; i<6; i++){
						if(i < record.openedCount && !record.openedIcecream[i]){
							// Blinks on a 10-frame cycle: visible while upgradeTimer % 10 is 0..4,
							// hidden while it is 5..9.
							if(upgradeTimer % 10 < 5) spr_upgname[i].setVisible(true);
							else spr_upgname[i].setVisible(false);
							spr_upgxmark[i - 3].setVisible(false);
						}
					}
				}else if(upgradePage == 1){
					for(i=6; i<10; i++){
						if(i < record.openedCount && !record.openedIcecream[i]){
							if(upgradeTimer % 10 < 5) spr_upgname[i].setVisible(true);
							else spr_upgname[i].setVisible(false);
							spr_upgxmark[i - 6].setVisible(false);
						}
					}
				}else if(upgradePage == 2){
					for(i=10; i<14; i++){
						if(i < record.openedCount && !record.openedIcecream[i]){
							if(upgradeTimer % 10 < 5) spr_upgname[i].setVisible(true);
							else spr_upgname[i].setVisible(false);
							spr_upgxmark[i - 10].setVisible(false);
						}
					}
				}else if(upgradePage == 3){
					for(i=14; i<18; i++){
						if(i < record.openedCount && !record.openedIcecream[i]){
							if(upgradeTimer % 10 < 5) spr_upgname[i].setVisible(true);
							else spr_upgname[i].setVisible(false);
							spr_upgxmark[i - 14].setVisible(false);
						}
					}
				}
			}
			return GameplayStepReturn;
		}

		if(gameClear){
			// Tested before the decrement, so the save runs exactly once. With gameClearTimer set
			// to 30 it runs on the 30th frame after clearing. The timer then rests at 0 and the
			// branch never fires again.
			if(gameClearTimer == 1){
				record.save(recFile);

				// Only the day mode keeps a best day. Arcade records are written only on game
				// over.
				if(!arcadeOn && config.hiscore < record.day){
					config.hiscore = record.day;
					config.save(cfgFile);
				}
			}
			gameClearTimer--;
			if(gameClearTimer <= 0){
				gameClearTimer = 0;
			}
			return GameplayStepReturn;
		}
		if(gameOver){
			// Same once-only pattern as the clear branch. Arcade keeps the best total_money, and
			// other modes keep the best day.
			if(gameOverTimer == 1){
				if(arcadeOn){
					if(config.arcadescore < record.total_money){
						config.arcadescore = record.total_money;
						config.save(cfgFile);
					}
				}else{
					if(config.hiscore < record.day){
						config.hiscore = record.day;
						config.save(cfgFile);
					}
				}
			}
			gameOverTimer--;
			if(gameOverTimer <= 0){
				gameOverTimer = 0;
			}
			return GameplayStepReturn;
		}

		// Tutorial
		if(tutorialOn){
			// Tutorial highlights blink on a 16-frame cycle: shown while gameTimer % 16 is 0..7,
			// hidden while it is 8..15.
			if(tutorTurn==1 || tutorTurn==2 || tutorTurn==3 || tutorTurn==4 || tutorTurn==6 || tutorTurn==7){
				if(gameTimer % 16 < 8) spr_tutorcl.setVisible(true);
				else spr_tutorcl.setVisible(false);
			}
			if(tutorTurn==1){
				if(gameTimer % 16 < 8) timer_txt.setVisible(true);
				else timer_txt.setVisible(false);
			}
			if(tutorTurn==2){
				if(gameTimer % 16 < 8){
					desk[0].spr_tbar.setVisible(true);
					desk[0].spr_tbox.setVisible(true);
				}else{
					desk[0].spr_tbar.setVisible(false);
					desk[0].spr_tbox.setVisible(false);
				}
			}
			if(tutorTurn==5){
				if(gameTimer % 16 < 8) spr_tutorarrow.setVisible(true);
				else spr_tutorarrow.setVisible(false);
			}
			// A tutorial pause still advances gameTimer so the blinking above keeps running, but
			// it skips all board and desk logic.
			if(tutorPause){
				gameTimer++;
				return GameplayStepReturn;
			}
		}

		// Slide bar move
		if(slideOn){
			spr_slidebtn.setPosition(getCocosX(slidex, (int)34), getCocosY(400, (int)14));
		}else{
			// When released, the slide button slides back 8 px per frame and clamps at x = 30. For
			// example, from 70 it moves to 62, 54, 46, 38, 30.
			if(slidex > 30){
				slidex = (int)(slidex - 8.0f);
				if(slidex < 30) slidex = 30;
				spr_slidebtn.setPosition(getCocosX(slidex, (int)34), getCocosY(400, (int)14));
			}
		}

		// Moving block
		if(changeMoveOn){
			if(selChgDir == 2){
				changeTimer--;
				if(changeTimer <= 0){
					switchBlk(selblkx, selblky, selblkx-1, selblky);
				}else{
					// Every overlay sprite (star, thunder, bomb, current tip) is moved along with
					// the fruit, whether or not it is shown, so a flag turned on later finds it in
					// place.
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - changeTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - changeTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - changeTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - changeTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
					block_map[selblkx-1][selblky].spr[block_map[selblkx-1][selblky].type].setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx-1][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx-1][selblky].type].getHeight())
					);
					block_map[selblkx-1][selblky].spr_star.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - changeTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_thunder.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - changeTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_bomb.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - changeTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_tip[block_map[selblkx-1][selblky].tipLevel].setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - changeTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 4){
				changeTimer--;
				if(changeTimer <= 0){
					switchBlk(selblkx, selblky, selblkx+1, selblky);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - changeTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - changeTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - changeTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - changeTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
					block_map[selblkx+1][selblky].spr[block_map[selblkx+1][selblky].type].setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx+1][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx+1][selblky].type].getHeight())
					);
					block_map[selblkx+1][selblky].spr_star.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - changeTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_thunder.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - changeTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_bomb.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - changeTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_tip[block_map[selblkx+1][selblky].tipLevel].setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - changeTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 1){
				changeTimer--;
				if(changeTimer <= 0){
					switchBlk(selblkx, selblky, selblkx, selblky+1);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - changeTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - changeTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - changeTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - changeTimer)*4), mTipRegion[0].getHeight())
					);
					block_map[selblkx][selblky+1].spr[block_map[selblkx][selblky+1].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky+1].type].getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky+1].type].getHeight())
					);
					block_map[selblkx][selblky+1].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - changeTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - changeTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - changeTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_tip[block_map[selblkx][selblky+1].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - changeTimer)*4), mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 3){
				changeTimer--;
				if(changeTimer <= 0){
					switchBlk(selblkx, selblky, selblkx, selblky-1);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - changeTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - changeTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - changeTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - changeTimer)*4), mTipRegion[0].getHeight())
					);
					block_map[selblkx][selblky-1].spr[block_map[selblkx][selblky-1].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky-1].type].getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - changeTimer)*4), mFruitRegion[block_map[selblkx][selblky-1].type].getHeight())
					);
					block_map[selblkx][selblky-1].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - changeTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - changeTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - changeTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_tip[block_map[selblkx][selblky-1].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - changeTimer)*4), mTipRegion[0].getHeight())
					);
				}
			}
			// checkBlockBreak must run after switchBlk has committed the swap. If it finds no
			// match, the same swap is replayed over 10 frames; swapping again returns both cells
			// to where they started.
			if(changeTimer <= 0){
				changeMoveOn = false;
				this.checkBlockBreak();
				if(!BlockBreakingOn){
					restoreMoveOn = true;
					restoreTimer = 10;
				}
			}
		}

		// Restore block
		if(restoreMoveOn){
			if(selChgDir == 1){
				restoreTimer--;
				if(restoreTimer <= 0){
					switchBlk(selblkx, selblky, selblkx, selblky+1);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - restoreTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - restoreTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - restoreTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21 + ((10 - restoreTimer)*4), mTipRegion[0].getHeight())
					);
					block_map[selblkx][selblky+1].spr[block_map[selblkx][selblky+1].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky+1].type].getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky+1].type].getHeight())
					);
					block_map[selblkx][selblky+1].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - restoreTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - restoreTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - restoreTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky+1].spr_tip[block_map[selblkx][selblky+1].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( (selblky+1)*40 + 21 - ((10 - restoreTimer)*4), mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 3){
				restoreTimer--;
				if(restoreTimer <= 0){
					switchBlk(selblkx, selblky, selblkx, selblky-1);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - restoreTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - restoreTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - restoreTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21 - ((10 - restoreTimer)*4), mTipRegion[0].getHeight())
					);
					block_map[selblkx][selblky-1].spr[block_map[selblkx][selblky-1].type].setPosition(
						getCocosX( selblkx*40 + 20, mFruitRegion[block_map[selblkx][selblky-1].type].getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky-1].type].getHeight())
					);
					block_map[selblkx][selblky-1].spr_star.setPosition(
						getCocosX( selblkx*40 + 20, mStarRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - restoreTimer)*4), mStarRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20, mThunderRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - restoreTimer)*4), mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20, mBombRegion.getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - restoreTimer)*4), mBombRegion.getHeight())
					);
					block_map[selblkx][selblky-1].spr_tip[block_map[selblkx][selblky-1].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20, mTipRegion[0].getWidth()),
						getCocosY( (selblky-1)*40 + 21 + ((10 - restoreTimer)*4), mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 2){
				restoreTimer--;
				if(restoreTimer <= 0){
					switchBlk(selblkx, selblky, selblkx-1, selblky);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - restoreTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - restoreTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - restoreTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20 - ((10 - restoreTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
					block_map[selblkx-1][selblky].spr[block_map[selblkx-1][selblky].type].setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx-1][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx-1][selblky].type].getHeight())
					);
					block_map[selblkx-1][selblky].spr_star.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - restoreTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_thunder.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - restoreTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_bomb.setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - restoreTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx-1][selblky].spr_tip[block_map[selblkx-1][selblky].tipLevel].setPosition(
						getCocosX( (selblkx-1)*40 + 20 + ((10 - restoreTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
				}
			}else if(selChgDir == 4){
				restoreTimer--;
				if(restoreTimer <= 0){
					switchBlk(selblkx, selblky, selblkx+1, selblky);
				}else{
					block_map[selblkx][selblky].spr[block_map[selblkx][selblky].type].setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx][selblky].type].getHeight())
					);
					block_map[selblkx][selblky].spr_star.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - restoreTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_thunder.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - restoreTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_bomb.setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - restoreTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx][selblky].spr_tip[block_map[selblkx][selblky].tipLevel].setPosition(
						getCocosX( selblkx*40 + 20 + ((10 - restoreTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
					block_map[selblkx+1][selblky].spr[block_map[selblkx+1][selblky].type].setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - restoreTimer)*4), mFruitRegion[block_map[selblkx+1][selblky].type].getWidth()),
						getCocosY( selblky*40 + 21, mFruitRegion[block_map[selblkx+1][selblky].type].getHeight())
					);
					block_map[selblkx+1][selblky].spr_star.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - restoreTimer)*4), mStarRegion.getWidth()),
						getCocosY( selblky*40 + 21, mStarRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_thunder.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - restoreTimer)*4), mThunderRegion.getWidth()),
						getCocosY( selblky*40 + 21, mThunderRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_bomb.setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - restoreTimer)*4), mBombRegion.getWidth()),
						getCocosY( selblky*40 + 21, mBombRegion.getHeight())
					);
					block_map[selblkx+1][selblky].spr_tip[block_map[selblkx+1][selblky].tipLevel].setPosition(
						getCocosX( (selblkx+1)*40 + 20 - ((10 - restoreTimer)*4), mTipRegion[0].getWidth()),
						getCocosY( selblky*40 + 21, mTipRegion[0].getHeight())
					);
				}
			}
			if(restoreTimer <= 0){
				restoreMoveOn = false;
			}
		}

		// Drop down block
		if(dropdownOn){
			dropdownTimer--;
			if(dropdownTimer <= 0){
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						// Moves the whole cell into the row below and resets its state to 0. The
						// source is then emptied and all its sprites hidden. Only one overlay is
						// shown, in priority order star, thunder, bomb, tip.
						if(block_map[i][j].on && block_map[i][j].state == 9 && !block_map[i][j-1].on){
							block_map[i][j-1].on = block_map[i][j].on;
							block_map[i][j-1].type = block_map[i][j].type;
							block_map[i][j-1].state = 0;
							block_map[i][j-1].starOn = block_map[i][j].starOn;
							block_map[i][j-1].thunderOn = block_map[i][j].thunderOn;
							block_map[i][j-1].changeOn = block_map[i][j].changeOn;
							block_map[i][j-1].bombOn = block_map[i][j].bombOn;
							block_map[i][j-1].tipOn = block_map[i][j].tipOn;
							block_map[i][j-1].tipLevel = block_map[i][j].tipLevel;
							block_map[i][j-1].spr[block_map[i][j-1].type].setPosition(
								getCocosX( i*40 + 20, mFruitRegion[block_map[i][j-1].type].getWidth()),
								getCocosY( (j-1)*40 + 21, mFruitRegion[block_map[i][j-1].type].getHeight())
							);
							block_map[i][j-1].spr[block_map[i][j-1].type].setVisible(true);
							if(block_map[i][j-1].starOn){
								block_map[i][j-1].spr_star.setPosition(
									getCocosX( i*40 + 20, mStarRegion.getWidth()),
									getCocosY( (j-1)*40 + 21, mStarRegion.getHeight())
								);
								block_map[i][j-1].spr_star.setVisible(true);
							}else if(block_map[i][j-1].thunderOn){
								block_map[i][j-1].spr_thunder.setPosition(
									getCocosX( i*40 + 20, mThunderRegion.getWidth()),
									getCocosY( (j-1)*40 + 21, mThunderRegion.getHeight())
								);
								block_map[i][j-1].spr_thunder.setVisible(true);
							}else if(block_map[i][j-1].bombOn){
								block_map[i][j-1].spr_bomb.setPosition(
									getCocosX( i*40 + 20, mBombRegion.getWidth()),
									getCocosY( (j-1)*40 + 21, mBombRegion.getHeight())
								);
								block_map[i][j-1].spr_bomb.setVisible(true);
							}else if(block_map[i][j-1].tipOn){
								block_map[i][j-1].spr_tip[block_map[i][j-1].tipLevel].setPosition(
									getCocosX( i*40 + 20, mTipRegion[0].getWidth()),
									getCocosY( (j-1)*40 + 21, mTipRegion[0].getHeight())
								);
								block_map[i][j-1].spr_tip[block_map[i][j-1].tipLevel].setVisible(true);
							}
							block_map[i][j].on = false;
							block_map[i][j].starOn = false;
							block_map[i][j].thunderOn = false;
							block_map[i][j].changeOn = false;
							block_map[i][j].bombOn = false;
							block_map[i][j].tipOn = false;
							for(int k=0; k<7; k++) block_map[i][j].spr[k].setVisible(false);
							block_map[i][j].spr_star.setVisible(false);
							block_map[i][j].spr_thunder.setVisible(false);
							block_map[i][j].spr_bomb.setVisible(false);
							for(int k=0; k<5; k++) block_map[i][j].spr_tip[k].setVisible(false);
						}
					}
				}
				// After one row of falling, checkBlockEmptyDown may start another drop. Only when
				// nothing falls, nothing regenerates and nothing breaks is the combo score
				// settled.
				checkBlockEmptyDown();
				if(!dropdownOn){
					checkBlockRegen();
					if(!blockRegenOn){
						checkBlockBreak();
						if(!BlockBreakingOn){
							// Settling the combo: with 2 or more chained clears, each_score is
							// multiplied by comboCount. For example, 50 with comboCount 3 adds
							// 150. comboCount is then reset to 0.
							if(comboCount > 1)
								each_score *= comboCount;
							score += each_score;
							comboCount = 0;
						}
					}
				}
			}else{
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == 9){
							block_map[i][j].spr[block_map[i][j].type].setPosition( 
								getCocosX( i*40 + 20, mFruitRegion[block_map[i][j].type].getWidth()),
								getCocosY( j*40 + 21 - ((4 - dropdownTimer) * 10), mFruitRegion[block_map[i][j].type].getHeight())
							);
							block_map[i][j].spr_star.setPosition( 
								getCocosX( i*40 + 20, mStarRegion.getWidth()),
								getCocosY( j*40 + 21 - ((4 - dropdownTimer) * 10), mStarRegion.getHeight())
							);
							block_map[i][j].spr_thunder.setPosition( 
								getCocosX( i*40 + 20, mThunderRegion.getWidth()),
								getCocosY( j*40 + 21 - ((4 - dropdownTimer) * 10), mThunderRegion.getHeight())
							);
							block_map[i][j].spr_bomb.setPosition( 
								getCocosX( i*40 + 20, mBombRegion.getWidth()),
								getCocosY( j*40 + 21 - ((4 - dropdownTimer) * 10), mBombRegion.getHeight())
							);
							if(block_map[i][j].tipOn){
								block_map[i][j].spr_tip[block_map[i][j].tipLevel].setPosition( 
									getCocosX( i*40 + 20, mTipRegion[0].getWidth()),
									getCocosY( j*40 + 21 - ((4 - dropdownTimer) * 10), mTipRegion[0].getHeight())
								);
							}
						}
					}
				}
			}
		}

		// Breaking effect
		if(BlockBreakingOn && !blockRegenOn){
			BlockBreakingCount--;
			if(BlockBreakingCount <= 0){
				this.processRawsNeeded();
				BlockBreakingOn = false;
				comboCount++;
				boolean seffon = false;
				boolean reorderOn = false;
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == 1){
							block_map[i][j].on = false;
							block_map[i][j].starOn = false;
							block_map[i][j].thunderOn = false;
							block_map[i][j].changeOn = false;
							block_map[i][j].bombOn = false;
							block_map[i][j].tipOn = false;
							// The z index is reset because breaking blocks are drawn raised. Layer
							// 8 is re-sorted once after the loop, and only if some cell changed.
							block_map[i][j].spr[block_map[i][j].type].setZIndex(0);
							reorderOn = true;
							for(int k=0; k<7; k++) {
								block_map[i][j].spr[k].setVisible(false);
								block_map[i][j].spr[k].setScale(1.0f);
							}
							block_map[i][j].spr_star.setVisible(false);
							block_map[i][j].spr_thunder.setVisible(false);
							block_map[i][j].spr_bomb.setVisible(false);
							for(int k=0; k<5; k++) block_map[i][j].spr_tip[k].setVisible(false);
							// A nonzero desx marks a block that flies to a desk. That is the cue
							// for the highlight effect and the upgrade sound.
							if(block_map[i][j].desx != 0){
								setNewElight((int)block_map[i][j].desx, (int)block_map[i][j].desy);
								seffon = true;
							}
						}
					}
				}
				if(reorderOn)
					mEngine.getScene().getLayer(8).sortEntities();
				if(seffon && config.soundOn) mUpbreak.play();
				// Same cascade as after a drop: drop, then regen, then break, and the score is
				// added only when the chain has ended.
				this.checkBlockEmptyDown();
				if(!dropdownOn){
					this.checkBlockRegen();
					if(!blockRegenOn){
						this.checkBlockBreak();
						if(!BlockBreakingOn){
							if(comboCount > 1)
								each_score *= comboCount;
							score += each_score;
							comboCount = 0;
						}
					}
				}
			}else{
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == 1){
							// Blocks with no destination arc away: they rise by spdy each frame,
							// and spdy grows by 2, so the rise slows and then turns into a fall.
							// Blocks with a destination drift at base speed until the count drops
							// below 15, and move at spdmul times speed while it is 15 or more.
							if(block_map[i][j].desy == 0){
								block_map[i][j].sy -= block_map[i][j].spdy;
								block_map[i][j].sx += block_map[i][j].spdx;
								block_map[i][j].spr[block_map[i][j].type].setPosition( 
									getCocosX( (int)block_map[i][j].sx, mFruitRegion[block_map[i][j].type].getWidth()), 
									getCocosY( (int)block_map[i][j].sy, mFruitRegion[block_map[i][j].type].getHeight()));
								block_map[i][j].spdy += 2;
							}else{
								if(BlockBreakingCount < 15 ){
									block_map[i][j].sx += block_map[i][j].spdx;
									block_map[i][j].sy += block_map[i][j].spdy;
									block_map[i][j].spr[block_map[i][j].type].setPosition( 
										getCocosX( (int)block_map[i][j].sx, mFruitRegion[block_map[i][j].type].getWidth()), 
										getCocosY( (int)block_map[i][j].sy, mFruitRegion[block_map[i][j].type].getHeight()));
								}else{
									block_map[i][j].sx += block_map[i][j].spdx * block_map[i][j].spdmul;
									block_map[i][j].sy += block_map[i][j].spdy * block_map[i][j].spdmul;
									block_map[i][j].spr[block_map[i][j].type].setPosition( 
										getCocosX( (int)block_map[i][j].sx, mFruitRegion[block_map[i][j].type].getWidth()), 
										getCocosY( (int)block_map[i][j].sy, mFruitRegion[block_map[i][j].type].getHeight()));
								}
							}
						}
					}
				}
			}
		}

		// Block regeneration
		if(blockRegenOn){
			blockRegenTimer--;
			// When regeneration ends, new blocks (state 2) become normal at full scale and are
			// checked at once for new matches.
			if(blockRegenTimer <= 0){
				blockRegenOn = false;
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == 2){
							block_map[i][j].state = 0;
							block_map[i][j].spr[block_map[i][j].type].setScale(1.0f);
						}
					}
				}
				this.checkBlockBreak();
				if(!BlockBreakingOn){
					if(comboCount > 1)
						each_score *= comboCount;
					score += each_score;
					comboCount = 0;
				}
			}else if(blockRegenTimer <= 10){
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == 2){
							block_map[i][j].spr[block_map[i][j].type].setScale((10.0f - blockRegenTimer) / 20.0f);
						}
					}
				}
			}
		}

		// Guest inforamtion
		for(i=0; i<4; i++){
			if(desk[i].guestIn){
				// Guest type 6 takes 1 from both earn_money and total_money every 30 frames while
				// in state 2, with a -1 floating message over the desk.
				if(desk[i].guestType == 6 && gameTimer % 30 == 29 && desk[i].state == 2){
					record.earn_money--;
					record.total_money--;
					setNewMessage(2, 40 + i*80, 326, -1);
					String temps = "" + record.total_money;
					earn_txt.setText(temps);
				}
				// Patience ticks once per 30 frames in states 2 and 3, and is held while the board
				// is dropping, breaking or regenerating.
				if(gameTimer % 30 == 29 && (desk[i].state == 2 || desk[i].state == 3) && !dropdownOn && !BlockBreakingOn && !blockRegenOn){
					if(--desk[i].waitTimer < 0){
						if(config.soundOn){
							if(RAND(2) == 0) mLeave1.play();
							else if(RAND(2) == 0) mLeave2.play();
							else mLeave3.play();
						}
						// life is decremented before the heart is hidden, so spr_heart[life] is
						// the heart just lost. life is clamped at 0 on game over, so index 0 is
						// hidden then.
						record.life--;
						if(record.life < 0) {
							record.life = 0;
							gameOver = true;
							gameOverTimer = 30;
							spr_gameover.setVisible(true);
							if(config.soundOn){
								mBGM.pause();
								mGameover.play();
							}
						}
						spr_heart[record.life].setVisible(false);

						desk[i].waitTimer = 0;
						// State 6 is the walk-out after patience ran out. It lasts 10 frames
						// before the desk is cleared.
						desk[i].state = 6; desk[i].stateTimer = 10;
						for(int k=0;k<7;k++) {
							desk[i].spr_raw[k].setVisible(false);
							desk[i].raw_txt[k].setVisible(false);
						}
						if(desk[i].orderType>=0) {
							desk[i].spr_icecream[desk[i].orderType].setVisible(false);
							desk[i].spr_icename[desk[i].orderType].setVisible(false);
						}
					}
					// The patience bar scales with waitTimer/waitTimerMax. Float division is used
					// so the bar shrinks smoothly rather than dropping straight to 0.
					float tt = (float)desk[i].waitTimer / (float)desk[i].waitTimerMax;
					desk[i].spr_tbar.setScaleY(tt);
					// At one third of waitTimerMax the guest swaps to pose 3. Each guest type uses
					// four sprites at guestType*4 + 0..3.
					if(desk[i].waitTimer == (int)(desk[i].waitTimerMax / 3)){
						if(config.soundOn){
							if(RAND(2) == 0) mAngry1.play();
							else mAngry2.play();
						}
						desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4 + 3].setVisible(true);
					}
				}
				// State 3 lasts stateTimer frames, then moves to state 4: the order is hidden and
				// the dollar is shown. In the tutorial this also advances turn 6 to 7.
				if(desk[i].state == 3 && --desk[i].stateTimer <= 0){
					if(config.soundOn){
						if(RAND(2) == 0) mBye1.play();
						else mBye2.play();
					}
					desk[i].state = 4; desk[i].stateTimer = 10;
					desk[i].spr_dollar.setVisible(true);
					if(desk[i].orderType>=0) {
						desk[i].spr_icecream[desk[i].orderType].setVisible(false);
						desk[i].spr_icename[desk[i].orderType].setVisible(false);
					}
					if(tutorialOn && tutorTurn == 6) tutorTurn = 7;
				}
				// State 1 counts down, then opens the door, enters state 2 and lays out the order.
				// Needed raws go in two columns 33 px apart, with a new row every 16 px in kn
				// order. Raw 6 has its own centred slot.
				if(desk[i].state == 1){
					desk[i].stateTimer--;
					if(desk[i].stateTimer <= 0){
						desk[i].spr_door.setVisible(true);
						desk[i].state = 2;
						int kn = 0;
						for(int k=0; k<7; k++){
							if(desk[i].rawneeded[k] > 0){
								desk[i].spr_raw[k].setVisible(true);
								if(k == 6) desk[i].spr_raw[k].setPosition( 
									getCocosX(40+80*i,(int)mBeggarorderRegion.getWidth()),
									getCocosY(344, (int)mBeggarorderRegion.getHeight())
								);
								else desk[i].spr_raw[k].setPosition( 
									getCocosX(kn%2*33+3+80*i,(int)8),
									getCocosY(342 - (kn/2*16), (int)8)
								);
								desk[i].raw_txt[k].setVisible(true);
								String temps = "x" + desk[i].rawneeded[k];
								desk[i].raw_txt[k].setText(temps);
								desk[i].raw_txt[k].setPosition( 
									getCocosX(kn%2*33+33+80*i,(int)desk[i].raw_txt[k].getWidth()), 
									getCocosY(331 - (kn/2*16), (int)desk[i].raw_txt[k].getHeight())
								);
								kn++;
							}
						}
						if(desk[i].orderType>=0) {
							desk[i].spr_icename[desk[i].orderType].setVisible(true);
						}
						// The first order in the tutorial starts turn 1 and pauses play until the
						// player goes on.
						if(tutorialOn && tutorTurn == 0){
							tutorTurn = 1; tutorPause = true;
							spr_tutorcl.setPosition(getCocosX(44, 82), getCocosY(388, 82));
							spr_tutorcl.setVisible(true);
							spr_tutortxt[0].setPosition(getCocosX(146, mTutorRegion[0].getWidth()), getCocosY(388,mTutorRegion[0].getHeight()));
							spr_tutortxt[0].setVisible(true);
						}
					}
				}else if(desk[i].state == 4 || desk[i].state == 6){
					if(--desk[i].stateTimer <= 0){
						// State 4 only steps to 5 and waits there. State 6 clears the desk and
						// rests in state 0 for 60..119 frames, assuming RAND(n) returns 0..n-1.
						if(desk[i].state == 4) desk[i].state = 5;
						else{
							desk[i].spr_door.setVisible(false);
							desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
							desk[i].spr_guest[desk[i].guestType*4 + 1].setVisible(false);
							desk[i].spr_guest[desk[i].guestType*4 + 2].setVisible(false);
							desk[i].spr_guest[desk[i].guestType*4 + 3].setVisible(false);
							desk[i].spr_tbar.setVisible(false);
							desk[i].spr_tbox.setVisible(false);
							desk[i].spr_ghosttag[0].setVisible(false);
							desk[i].spr_ghosttag[1].setVisible(false);
							desk[i].spr_ghosttag[2].setVisible(false);
	
							desk[i].state = 0;
							desk[i].stateTimer = RAND(60)+60;
						}
					}
				}else if(desk[i].state == 0){
					// When the state-0 rest ends, guestIn is cleared so the desk can take a new
					// guest.
					if(--desk[i].stateTimer <= 0){
						desk[i].guestIn = false;
					}
				}else if(desk[i].state == 7){
					if(--desk[i].stateTimer <= 0){
						desk[i].spr_door.setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4 + 1].setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4 + 2].setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4 + 3].setVisible(false);
						desk[i].spr_tbar.setVisible(false);
						desk[i].spr_tbox.setVisible(false);
						desk[i].spr_ghosttag[0].setVisible(false);
						desk[i].spr_ghosttag[1].setVisible(false);
						desk[i].spr_ghosttag[2].setVisible(false);

						desk[i].guestIn = false;
						desk[i].state = 0;
						desk[i].stateTimer = RAND(60)+30;
						desk[i].spr_dollar.setVisible(false);
					}
				}
			}
		}

		// Change block
		if(!changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn){
			for(i=0; i<8; i++){
				for(int j=0; j<7; j++){
					if(block_map[i][j].on){
						if(block_map[i][j].changeOn){
							// Every 15 frames a changing block steps its type through 0..5. Type 6
							// is never reached here, although spr has 7 entries.
							if(gameTimer % 15 == 14){
								block_map[i][j].spr[block_map[i][j].type].setVisible(false);
								block_map[i][j].type++;
								if(block_map[i][j].type >= 6) block_map[i][j].type = 0;
								block_map[i][j].spr[block_map[i][j].type].setPosition(
									getCocosX( i*40 + 20, mFruitRegion[block_map[i][j].type].getWidth()),
									getCocosY( j*40 + 21, mFruitRegion[block_map[i][j].type].getHeight())
								);
								block_map[i][j].spr[block_map[i][j].type].setVisible(true);
							}
						}else if(block_map[i][j].tipOn && block_map[i][j].tipTimer > 0){
							block_map[i][j].tipTimer--;
							// Tip sprites shrink from scale 1 + tipTimer/15*4 to 1. For example,
							// tipTimer 15 gives 5.0 and tipTimer 0 gives 1.0.
							block_map[i][j].spr_tip[block_map[i][j].tipLevel].setScale(1.0f + (block_map[i][j].tipTimer / 15.0f) * 4.0f);
						}
					}
				}
			}
		}

		// Effects
		for(i=0; i<20; i++){
			if(effectbomb[i].on){
				--effectbomb[i].timer;
				if(effectbomb[i].timer <= 0){
					effectbomb[i].on = false;
					for(int j=0; j<8; j++) effectbomb[i].spr[j].setVisible(false);
				}else{
					for(int j=0; j<8; j++) effectbomb[i].spr[j].setVisible(false);
					effectbomb[i].spr[(16-effectbomb[i].timer)/2].setVisible(true);
				}
			}
			if(elight[i].on){
				--elight[i].timer;
				if(elight[i].timer <= 0){
					elight[i].on = false;
					for(int j=0;j<14;j++) elight[i].spr[j].setVisible(false);
				}else{
					for(int j=0; j<14; j++) elight[i].spr[j].setVisible(false);
					elight[i].spr[(28-elight[i].timer)/2].setVisible(true);
				}
			}
		}
		for(i=0; i<2; i++){
			if(elife[i].on){
				--elife[i].timer;
				if(elife[i].timer <= 0){
					elife[i].on = false;
					elife[i].spr.setVisible(false);
				}else{
					// The life effect shrinks from 1 + timer/20*3 down to just above 1. For
					// example, timer 20 gives 4.0 and timer 10 gives 2.5.
					elife[i].spr.setScale(1.0f + (elife[i].timer / 20.0f) * 3.0f);
				}
			}
		}
		for(i=0; i<5; i++){
			if(ethunder[i].on){
				--ethunder[i].timer;
				if(ethunder[i].timer <= 0){
					ethunder[i].on = false;
					ethunder[i].spr[0].setVisible(false);
					ethunder[i].spr[1].setVisible(false);
				}else{
					ethunder[i].spr[0].setVisible(true);
					ethunder[i].spr[1].setVisible(true);
				}
			}
			if(eblow[i].on){
				eblow[i].spr[0].setVisible(false);
				eblow[i].spr[1].setVisible(false);
				eblow[i].spr[2].setVisible(false);
				eblow[i].spr[3].setVisible(false);
				eblow[i].spr[4].setVisible(false);
				--eblow[i].timer;
				if(eblow[i].timer <= 0){
					eblow[i].on = false;
				}else{
					// Blow and star effects use (20 - timer)/4 over 5 sprites. For example, timer
					// 19 gives 0 and timer 1 gives 4.
					eblow[i].spr[(20-eblow[i].timer)/4].setVisible(true);
				}
			}
			if(estar[i].on){
				estar[i].spr[0].setVisible(false);
				estar[i].spr[1].setVisible(false);
				estar[i].spr[2].setVisible(false);
				estar[i].spr[3].setVisible(false);
				estar[i].spr[4].setVisible(false);
				--estar[i].timer;
				if(estar[i].timer <= 0){
					estar[i].on = false;
				}else{
					estar[i].spr[(20-estar[i].timer)/4].setVisible(true);
				}
			}
		}

		// New Guest
		if(tutorialOn){
			if(gameTimer == 59){ setNewGuest(); }
		}else if(arcadeOn){
			if(gameTimer % 60 == 59 && playTimer >= 2) setNewGuest();
		}else if(gameTimer % 60 == 59 && playTimer >= 5) setNewGuest();
		// Timer
		if(gameTimer % 35 == 34){
			if(arcadeOn){
				playTimer++;
			}else{
				--playTimer;
				if(playTimer <= 0){
					playTimer = 0;
					// The day ends only once the clock is 0 and all desks are empty, so it can run
					// past 0 while guests remain.
					if(allGuestOut()){
						spr_respan.setVisible(true);
						String temps = record.total_money + "$";
						res_txt.setText(temps);
						res_txt.setVisible(true);
						if(config.soundOn) mBGM.pause();
						// Missing the goal costs a life, or ends the game if none are left.
						// Meeting it restores one heart, with life capped at 10. The heart at
						// index life is shown before the increment, so indices stay in 0..9.
						if(record.goal_money > record.total_money){
							if(record.life>0){
								--record.life;
								spr_heart[record.life].setVisible(false);
								gameClear = true;
								gameClearTimer = 30;
								if(config.soundOn) mMSFail.play();
							} else {
								if(config.soundOn) mGameover.play();
								gameOver = true;
								gameOverTimer = 30;
								spr_gameover.setVisible(true);
							}
						spr_resft[1].setVisible(true);
						}else{
							if(record.life<10){
								spr_heart[record.life].setVisible(true);
								record.life++;
								if(record.life>=10) record.life = 10;
							}
							gameClear = true;
							gameClearTimer = 30;
							spr_resft[0].setVisible(true);
							if(config.soundOn) mMSSucc.play();
						}
					}
				}
			}
			String temps = "" + playTimer;
			timer_txt.setText(temps);
			if(this.checkLeftOnlyMoney()) spr_pickupcash.setVisible(true);
			else spr_pickupcash.setVisible(false);
		}

		gameTimer++;
		return GameplayStepReturn;
	}

}

/*
 * Runs a match-three ice-cream shop game on AndEngine in a 320x480 portrait camera: blocks swapped
 * on an 8x7 grid break in runs of three or more, and the broken blocks fly to four guest desks to
 * fill their orders. GameMode steps through title, main menu, mission summary and gameplay. Each
 * mode's sprites come from a Load...Res method and must be detached by the matching Remove...Res
 * before the next mode loads. Touches are queued to the update thread and split by mode, while a
 * TimerHandler calls GameplayStep every tick until it returns false. The grid, desks, effect
 * pools, RecordData and ConfigData are shared fields, and all game positions use a y axis that
 * grows upward from the screen bottom.
 */
package net.privovik.icecreamdashlite;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.MathUtils;

/**
 * Main game activity: engine setup, resource and sound loading, scene
 * creation and pause/resume handling.
 */
public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener , Constants {
	/**
	 * Logical screen size that RatioResolutionPolicy scales to the device. The height 480 is also
	 * hard-coded in the touch flip and in getCocosY, so these must change together.
	 */
	private static final int CAMERA_WIDTH = 320;
	private static final int CAMERA_HEIGHT = 480;

	private Camera mCamera;

	/**
	 * Texture atlases that LoadPreRes fills once and uploads. Every TextureRegion below points
	 * into one of them at a fixed pixel offset, so two regions inside one atlas must never
	 * overlap.
	 */
	private Texture mMalpungTexture;
	private Texture mMalpung2Texture;
	private Texture mTitleTexture;
	private Texture mGame1Texture;
	private Texture mGame2Texture;
	private Texture mGame3Texture;
	private Texture mMissionTexture;

	private Font mFont;
	private Texture mFontTexture;

	private Font mChgFont;
	private Texture mChgFontTexture;

	private TextureRegion mTitleRegion;
	private TextureRegion mMainmenuRegion;
	private TextureRegion mMainmenu2Region;

	private TextureRegion mSceneRegion;
	private TextureRegion mPopupRegion;
	private TextureRegion mTBoxRegion;
	private TextureRegion mTBarRegion;
	private TextureRegion mSlideUIRegion;
	private TextureRegion mSlidebtnRegion;
	private TextureRegion mPausebtnRegion;
	private TextureRegion mPausetipRegion;

	private TextureRegion mMalpungbaseRegion;
	/**
	 * Unlock pictures for the mission screen, one per step of the 26-step money ladder in
	 * LoadMissionRes. Indices 0-14 live in mMalpungTexture and 15-25 in mMalpung2Texture.
	 */
	private TextureRegion mMalpungupRegion[] = new TextureRegion[26];
	private TextureRegion mMalpungprolRegion[] = new TextureRegion[3];
	private TextureRegion mGoalmarkRegion[] = new TextureRegion[26];

	/**
	 * Nine guest kinds with four frames each, so frame f of guest type t is index t*4+f. Frame 0
	 * is shown when the guest sits down, and frame 3 replaces it when patience falls to a third.
	 */
	private TextureRegion mGuestRegion[] = new TextureRegion[36];
	/**
	 * One ice-cream picture and one name picture per order type 0-17. Desks show them by
	 * orderType, and getOrder never returns a value outside this range.
	 */
	private TextureRegion mIcecreamRegion[] = new TextureRegion[18];
	private TextureRegion mNameRegion[] = new TextureRegion[18];

	private TextureRegion mArcadelockRegion;

	private TextureRegion mDollarRegion;
	private TextureRegion mFullad1Region;
	private TextureRegion mFullad2Region;
	private TextureRegion mPickupcashRegion;
	private TextureRegion mHelpRegion[] = new TextureRegion[7];

	private TextureRegion mOnRegion;
	private TextureRegion mOffRegion;

	private TextureRegion mXMarkRegion;
	private TextureRegion mMissionRegion;
	private TextureRegion mThunderRegion;
	private TextureRegion mArrowRegion;

	private TextureRegion mBeggarorderRegion;
	/**
	 * Block art indexed by block type 0-6. Each board cell keeps one sprite per entry, and a cell
	 * shows its type by making only spr[type] visible.
	 */
	private TextureRegion mFruitRegion[] = new TextureRegion[7];

	private TextureRegion mBombRegion;
	/**
	 * Animation frames for the pooled effects. GameplayStep picks the visible frame from each
	 * slot's countdown timer.
	 */
	private TextureRegion mEffectBombRegion[] = new TextureRegion[8];
	private TextureRegion mEffectSBlueRegion[] = new TextureRegion[14];
	private TextureRegion mHeartRegion;
	private TextureRegion mStarRegion;

	private TextureRegion mNewicePageRegion[] = new TextureRegion[4];
	private TextureRegion mDoorRegion;

	private TextureRegion mResultRegion;
	private TextureRegion mResultSuccessRegion;
	private TextureRegion mResultFailureRegion;
	private TextureRegion mGameoverRegion;

	private TextureRegion mReachedtodayRegion;

	private TextureRegion mTutorRegion[] = new TextureRegion[8];
	private TextureRegion mTutorCircleRegion;

	private TextureRegion mTipRegion[] = new TextureRegion[5];
	private TextureRegion mEffectLightningRegion[] = new TextureRegion[2];
	private TextureRegion mEffectStarRegion[] = new TextureRegion[5];

	private TextureRegion mEffectBlowRegion[] = new TextureRegion[5];

	/**
	 * Every sound, background loop included, is a Music object from the engine's music manager. If
	 * one file fails to load in onLoadResources, the IOException skips the remaining assignments,
	 * and those fields stay null.
	 */
	private Music mBGM;
	private Music mBtn1;
	private Music mHello1;
	private Music mHello2;
	private Music mBye1;
	private Music mBye2;
	private Music mLeave1;
	private Music mLeave2;
	private Music mLeave3;

	private Music mAngry1;
	private Music mAngry2;
	private Music mDay;
	private Music mTip;
	private Music mStar;
	private Music mLightning;
	private Music mBomb;
	private Music mSlide;
	private Music mBlockbreak;
	private Music mIcedone;
	private Music mCash;
	private Music mMSSucc;
	private Music mMSFail;
	private Music mGoalok;
	private Music mUpgrade;
	private Music mUpbreak;
	private Music mGameover;

	/**
	 * Number of break waves finished since the board last settled. checkBlockBreak pays 1, 2, 4 or
	 * 8 for each new wave based on it, and it returns to 0 once a cascade ends with no new run.
	 */
	private int comboCount;
	/**
	 * Scratch result of the getSame... recursions: how many matching cells follow the starting
	 * one. A value of 2 therefore means a run of three.
	 */
	private int sameBlockCount;
	private boolean comboOn;
	/**
	 * Ticks left in the current break animation. It is set to BREAKINGTIMER whenever a break
	 * starts and counted down in GameplayStep, where a count below 15 switches flying blocks to
	 * their slow phase.
	 */
	private int BlockBreakingCount;
	private boolean BlockBreakingOn;
	private boolean blockRegenOn;
	/**
	 * Grow-in time for refilled cells. It starts at 10, GameplayStep scales new blocks from 0.1 up
	 * to 1.0 over those ticks, and then it checks for new matches.
	 */
	private int blockRegenTimer;
	/**
	 * Swap direction chosen on touch release (NO_DIR when no move is possible). The restore
	 * animation reuses it to undo a swap that made no match.
	 */
	private int selChgDir;
	private boolean dropdownOn;
	/**
	 * Ticks in a one-row fall. It starts at 4, each tick draws a falling cell 10 px lower, and at
	 * 0 the cells are moved down in block_map.
	 */
	private int dropdownTimer;
	private int totalBreakBlocks;
	/**
	 * While set, GameplayStep only blinks tutorial hints and counts gameTimer. The board, guests
	 * and clock stand still until the player taps through to tutorTurn 5.
	 */
	private boolean tutorPause;
	/**
	 * Value that GameplayStep returns on every tick. When a touch handler sets it to false, the
	 * gameplay timer unregisters itself, removes the gameplay sprites and switches to the mission
	 * screen or the menu.
	 */
	private boolean GameplayStepReturn;
	private boolean gameClear;
	/**
	 * Lockout after a day ends, set to 30 ticks. GameplayStep saves the results when it reaches 1,
	 * and taps leave the result screen only once it is 0. gameOverTimer works the same way.
	 */
	private int gameClearTimer;
	private int gameOverTimer;
	private boolean gameOver;
	private boolean missionComp;
	/**
	 * Display time for the goal-reached banner. It is set to 60 and reduced by 2 per tick, so the
	 * banner stays up for 30 ticks.
	 */
	private int missionCompTimer;
	private boolean upgradeOn;
	/**
	 * Open page of the four-page upgrade list. The arrow taps keep it within 0 to 3.
	 */
	private int upgradePage;
	private int upgradeTimer;

	private boolean arcadeOn;
	private boolean callOn;
	/**
	 * True while the full-screen promo panel covers the title. Taps then go to the panel's two
	 * buttons instead of leaving the title.
	 */
	private boolean fulladOn;
	/**
	 * True while the mode-select overlay spr_mainmenu2 is open over the main menu. It changes
	 * which bands the menu touch handler checks.
	 */
	private boolean gameSelectOn;

	private Sprite spr_title, spr_mainmenu, spr_mainmenu2;
	private Sprite spr_scene, spr_popup;
	private Sprite spr_on, spr_off;
	private Sprite spr_gameover;
	private Sprite spr_reachgoal;
	private Sprite spr_mission;
	private Sprite spr_tutorcl;
	private Sprite spr_tutorarrow;
	/**
	 * Seven help pages stacked on layer 5. While helpshowOn is set, only spr_help[helppage] is
	 * visible.
	 */
	private Sprite spr_help[] = new Sprite[7];
	private Sprite spr_malpungbase;
	private Sprite spr_malpungup;
	/**
	 * Three prologue frames for day 1 of a story run. Each tap hides the visible frame and shows
	 * the next one; the last tap clears prologOn.
	 */
	private Sprite spr_malpungprol[] = new Sprite[3];
	/**
	 * One marker per money goal. LoadMissionRes hides the first record.openedCount markers, so the
	 * visible ones are the goals not yet reached.
	 */
	private Sprite spr_goalmark[] = new Sprite[26];
	private Sprite spr_respan;
	private Sprite spr_pausebtn;
	private Sprite spr_pause;
	private Sprite spr_pickupcash;
	private Sprite spr_fullad;
	private Sprite spr_arcadelock;
	/**
	 * One heart per possible life. Heart i is visible exactly while i < record.life, so losing a
	 * life hides spr_heart[life] after the decrement, and gaining one shows it before the
	 * increment.
	 */
	private Sprite spr_heart[] = new Sprite[10];
	/**
	 * Result captions: index 0 when the day's goal was met, index 1 when it was missed.
	 */
	private Sprite spr_resft[] = new Sprite[2];

	/**
	 * Upgrade-list art used by resetUpgradePage and the upgrade taps: four page backgrounds, one
	 * name per order type and four X marks that cover slots not yet unlocked.
	 */
	private Sprite spr_upgrade[] = new Sprite[4];
	private Sprite spr_upgname[] = new Sprite[18];
	private Sprite spr_upgxmark[] = new Sprite[4];

	private Sprite spr_tutortxt[] = new Sprite[8];

	private Sprite spr_slideui;
	private Sprite spr_slidebtn;
	/**
	 * What onSceneTouchEvent returns as handled. The queued runnable sets it to true in gameplay
	 * and to false in the other modes.
	 */
	private boolean touchReturn;

	/**
	 * Each day-screen label is drawn five times: four black copies shifted one pixel left, right,
	 * up and down, plus a green copy on top at the center. Together they give outlined text.
	 */
	private Text[] t_txt = new Text[5];
	private Text[] m_txt = new Text[5];
	private Text[] g_txt = new Text[5];

	private Text goal_txt;
	/**
	 * ChangeableText labels, because their strings change after creation. res_txt shows the day
	 * result, earn_txt the running total and timer_txt the clock.
	 */
	private ChangeableText res_txt;
	private ChangeableText earn_txt;
	private ChangeableText timer_txt;

	/**
	 * Five floating-message slots reused by setNewMessage. Each slot holds a black shadow text and
	 * a colored text one pixel apart.
	 */
	Message_Info[] msgInfo;

	/**
	 * The board, indexed [column 0-7][row 0-6] with row 0 at the bottom. Cell (i,j) is drawn
	 * centered at x = i*40+20, y = j*40+21 in bottom-up coordinates. The Map_Info objects are
	 * created once; only their sprites are rebuilt for each day.
	 */
	private Map_Info block_map[][] = new Map_Info[8][7];
	/**
	 * Fixed pools of effect slots. A setNew... call takes the first slot whose on flag is false
	 * and drops the effect without notice when every slot is busy.
	 */
	private Effect_Bomb effectbomb[] = new Effect_Bomb[20];
	private Effect_Hilight elight[] = new Effect_Hilight[20];
	private Effect_Life elife[] = new Effect_Life[2];
	private Effect_Thunder ethunder[] = new Effect_Thunder[5];
	private Effect_Blow eblow[] = new Effect_Blow[5];
	private Effect_Star estar[] = new Effect_Star[5];
	/**
	 * Four guest seats; desk i is drawn around x = i*80+40. GameplayStep runs each desk's state
	 * machine: door down, order, ice cream done, door up, checkout, then ready again.
	 */
	private Desk_Info[] desk = new Desk_Info[4];

	/**
	 * Current screen: MODE_TITLE, MODE_MAINMENU, MODE_MISSION or MODE_GAMEPLAY. onSceneTouchEvent
	 * dispatches on it, and the gameplay timer only steps while it is MODE_GAMEPLAY.
	 */
	private int GameMode;
	RecordData record;
	ConfigData config;
	/**
	 * Names of the private files passed to ConfigData and RecordData for load and save.
	 */
	String cfgFile;
	String recFile;

	private AdView ad;

	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;

	/**
	 * Tick counter for the current day, reset in LoadGameplayRes. Periodic work reads its
	 * remainder: % 30 for patience and the beggar's drain, % 35 for the clock, % 60 for new
	 * guests, % 15 for color-cycling blocks and % 16 for tutorial blinking.
	 */
	private int gameTimer;
	/**
	 * While set, GameplayStep returns at once without advancing anything, gameTimer included, so
	 * every countdown freezes.
	 */
	private boolean pauseOn;
	/**
	 * Set by the special-block breaks during one checkBlockBreak pass so that it can add one extra
	 * sound. Star wins over lightning, lightning over bomb and bomb over tip.
	 */
	private boolean soundTip;
	private boolean soundStar;
	private boolean soundLightning;
	private boolean soundBomb;

	/**
	 * Tutorial step, 0 to 8. Step 0 waits for the first order; steps 1-4 are tap-through hints;
	 * step 5 waits for the swap at cell (3,3); steps 6 and 7 wait for the order to finish and be
	 * collected; step 8 ends the tutorial on the next tap.
	 */
	private int tutorTurn;
	private boolean tutorialOn;
	/**
	 * Ten-tick swap animation. Each tick the two sprites move 4 px toward each other's cell,
	 * reaching 36 px at changeTimer 1, and then switchBlk snaps them into place. restoreTimer runs
	 * the swap-back the same way.
	 */
	private int changeTimer;
	private boolean changeMoveOn;
	private int restoreTimer;
	private boolean restoreMoveOn;

	/**
	 * Day clock shown in timer_txt, stepped once every 35 ticks. In story mode it counts down from
	 * 131 (151 once total money is at least 60000); in arcade it counts up from 0.
	 */
	private int playTimer;

	/**
	 * each_score is multiplied by comboCount when a chain of more than one wave settles, and the
	 * result is added to score.
	 */
	private int score;

	/**
	 * Cell picked on touch down. It stays the anchor for both the swap and the restore, which act
	 * on it and its neighbor in selChgDir.
	 */
	private int selblkx;
	private int selblky;
	/**
	 * Mission-screen tap state. 1 starts the day, 2 shows an unlock picture and moves to the next
	 * unseen one, and 3 shows the full-version panel and its two buttons.
	 */
	private int ctst;
	private boolean selOn;
	/**
	 * Slider state: slidex is the knob's center x, from 30 up to 150, and sllocx is the finger's
	 * last x. Releasing with the knob at 150 fires the bonus break.
	 */
	private int sllocx;
	private int slidex;
	private boolean slideOn;

	/**
	 * Touch-down point. ccTouchesEnded compares it with the release point to choose the swap
	 * direction.
	 */
	private int prevlocx;
	private int prevlocy;

	private int each_score;

	private Text[] hs_txt = new Text[5];
	private Text[] hs2_txt = new Text[5];

	private boolean helpshowOn=false;
	private int helppage=0;
	private boolean RankShowOn=false;
	private boolean prologOn=false;

	/**
	 * Raised while gameplay sprites are built or torn down, so the gameplay timer callback skips
	 * GameplayStep on those ticks.
	 */
	private boolean onLoadingRes=false;

	/**
	 * Runs before the activity has a window, so nothing is read from disk here: the config is
	 * loaded in onLoadResources, and the record is loaded when the player continues a run.
	 */
	public IceCreamDashLite() {
		GameMode=MODE_TITLE;
		gameTimer=0;
		msgInfo = new Message_Info[5];
		onLoadingRes = false;

		record = new RecordData(this);
		config= new ConfigData(this);

		cfgFile="icedashLCfg.dat";
		recFile="icedashLSav.dat";
	}

	/**
	 * The layout holds both the render surface named below and the banner view that onLoadComplete
	 * finds by R.id.ad.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.xmllayoutexample;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	@Override
	public Engine onLoadEngine() {
		// Camera fixed at 320x480 in portrait. RatioResolutionPolicy keeps that aspect on any
		// screen, and setNeedsMusic(true) enables the music manager that MusicFactory needs.
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera).setNeedsMusic(true));
	}

	public void onLoadResources() {
		FontFactory.setAssetBasePath("font/");

		// Each font is drawn into its own texture. The texture and the font must both be
		// registered with their managers before any Text uses them.
		this.mFontTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = FontFactory.createFromAsset(this.mFontTexture, this, "arial.ttf", 24, true, Color.WHITE);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);

		this.mChgFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mChgFont = new Font(this.mChgFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 14f, true,Color.WHITE);
		this.mEngine.getTextureManager().loadTexture(this.mChgFontTexture);
		this.mEngine.getFontManager().loadFont(this.mChgFont);

		// All TextureRegions for every mode are built once, here. Later mode switches only create
		// and discard Sprites that use them.
		LoadPreRes();

		MusicFactory.setAssetBasePath("sound/");

		// A single IOException ends this whole block, leaving every Music field after the failing
		// file null; the error is only logged.
		try {
			mBtn1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "btn1.ogg");
			mAngry1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0angry1.ogg");
			mAngry2 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0angry2.ogg");

			mBGM = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0bgm.ogg");
			mBGM.setLooping(true);
			mBlockbreak = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0blockbreak.ogg");
			mBye1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0bye1.ogg");
			mBye2 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0bye2.ogg");
			mCash = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0cash.ogg");
			mDay = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0day.ogg");
			mGameover = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0gameover.ogg");
			mGoalok = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0goalok.ogg");
			mHello1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0hello1.ogg");
			mHello2 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0hello2.ogg");
			mIcedone = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0icedone.ogg");
			mLeave1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0leave1.ogg");
			mLeave2 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0leave2.ogg");
			mLeave3 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0leave3.ogg");
			mMSFail = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0msfail.ogg");
			mMSSucc = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0mssucc.ogg");
			mSlide = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0slide.ogg");
			mUpbreak = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0upbreak.ogg");
			mUpgrade = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0upgrade.ogg");

			mBomb = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "ice_bomb.ogg");
			mLightning = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "ice_lightning.ogg");
			mTip = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "ice_money.ogg");
			mStar = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "ice_star.ogg");

		} catch (IOException e) {
			Debug.e("Error", e);
		}

		// With no readable config file, sound starts on and all records start at zero. These
		// defaults are not written until something calls config.save.
		if(!config.load(cfgFile)) {
			config.soundOn=true;
			config.hiscore=0;
			config.arcadescore=0;
			config.gamecleared=false;
		}

		// The pooled objects are allocated once here. Gameplay rebuilds only their sprites, so
		// values such as desk guestIn carry over between days until LoadGameplayRes resets them.
		for(int i=0;i<5;i++)
			msgInfo[i]=new Message_Info();

		for(int i=0;i<8;i++)
			for(int j=0;j<7;j++)
			{
				block_map[i][j]=new Map_Info();
			}

		for(int i=0;i<20;i++)
			effectbomb[i]=new Effect_Bomb();
		for(int i=0;i<20;i++)
			elight[i]=new Effect_Hilight();
		for(int i=0;i<2;i++)
			elife[i]=new Effect_Life();
		for(int i=0;i<5;i++)
			ethunder[i]=new Effect_Thunder();
		for(int i=0;i<5;i++)
			eblow[i]=new Effect_Blow();
		for(int i=0;i<5;i++)
			estar[i]=new Effect_Star();
		for(int i=0;i<4;i++)
			desk[i]=new Desk_Info();

		callOn=false;
	}

	public Scene onLoadScene() {
		// The scene has MAX_LAYERS layers with the background disabled. Every screen draws
		// full-size art on layer 0 and stacks overlays on higher layers, up to layer 15.
		final Scene scene = new Scene(MAX_LAYERS);
        scene.setBackgroundEnabled(false);

		// The title opens with the promo panel over it, so the first taps go to that panel's
		// buttons.
		fulladOn=true;

		spr_title = new Sprite(0, 0, mTitleRegion);
		scene.getLayer(0).addEntity(spr_title);
		spr_fullad = new Sprite(0, 0, mFullad1Region);
		scene.getLayer(1).addEntity(spr_fullad);
		scene.setOnSceneTouchListener(this);

		// The gameplay timer must start with a true return value. A false left over from an
		// earlier day would end the new day on its first tick.
		GameplayStepReturn=true;

		return scene;
	}

	public void onLoadComplete() {
		// Requests a banner ad for the layout's ad view once the engine is running.
		ad = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		ad = (AdView) findViewById(R.id.ad);
      	ad.loadAd(new AdRequest());
    }

	@Override
    public void onPause() {
		// Backgrounding pauses only live play. Result, game-over and upgrade screens have nothing
		// to freeze, and onResume undoes this pause under the same condition.
		if(GameMode==MODE_GAMEPLAY && !gameOver && !gameClear && !upgradeOn)
		{
			pauseOn=true;
			spr_pause.setVisible(true);
			spr_pausebtn.setVisible(true);

			// The music is paused only when it is actually playing, so the resume in onResume
			// matches an earlier pause.
			if(config.soundOn && mBGM.isPlaying())
				mBGM.pause();
		}

        super.onPause();
    }

	@Override
	public void onResume() {
		// Coming back resumes play at once and hides the pause overlay. The in-game pause button
		// sets pauseOn separately, and this clears it as well.
		if(GameMode==MODE_GAMEPLAY && !gameOver && !gameClear && !upgradeOn)
		{
			pauseOn=false;
			spr_pause.setVisible(false);
			spr_pausebtn.setVisible(false);
			if(config.soundOn){
				mBGM.resume();
			}
		}

        super.onResume();
    }
 
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// The handler body runs later on the update thread, so game state is changed only there,
		// alongside GameplayStep. The returned flag is read from touchReturn at the moment this
		// method returns.
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
		
				CGPoint location = new CGPoint();
	            location.x = pSceneTouchEvent.getX();
	            // Flipping y against 480 gives the bottom-up coordinates that the grid and all the
	            // button bands below use. getX needs no change.
	            location.y = 480.0F - pSceneTouchEvent.getY();
	                
	            // Title screen: the promo panel's buttons first; once the panel is closed, any tap
	            // leaves for the main menu.
	            if(GameMode == MODE_TITLE){ 
	            	///////// ■■■■■■■■■ 시작화면 MODE = 0 ■■■■■■■■■■ ///////////
	            	
		            	///// 처음 터치시 - 메인메뉴 구성 /////
	            	
	            	touchReturn = false;
	            	// Like the other modes, only a touch's DOWN counts, so one tap acts once.
	            	if(pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) return;
	            	
	            	// The promo panel's buttons share the y band 301-380: x 131-243 opens the
	            	// store page, and x 20-130 closes the panel. Taps anywhere else do nothing.
	            	if(fulladOn){
	            		// 보조광고 표시 중이면 광고 터치 처리
	            		
	            		if (location.x > 131 && location.x < 243 && location.y > 301 && location.y < 380){
	            			if(config.soundOn)mBtn1.play();
	            			
	            			Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.icecreamdash"));
		            		startActivity(itt);	
	            		}else if(location.x > 20 && location.x < 130 && location.y > 301 && location.y < 380){
	            			if(config.soundOn)mBtn1.play();
	            			
	            			fulladOn = false;
	            			spr_fullad.setVisible(false);
	            		}
	            	}else{
	            			if(config.soundOn)mBtn1.play();  
		            		
		             	   // Leaving the title detaches its two sprites and nulls them before the
		             	   // menu is built on the same layers.
		             	   pScene.getLayer(0).removeEntity(spr_title);
		             	   spr_title = null;
		             	   
		             	   pScene.getLayer(1).removeEntity(spr_fullad);
		             	   spr_fullad = null;
		             	  
		             	   LoadMainmenuRes();
		             	   
		             	   GameMode = MODE_MAINMENU;
	            	}
	            	
	        	}else if(GameMode == MODE_MAINMENU){ 
	        		///////// ■■■■■ 메인메뉴 MODE = 1 ■■■■■ ///////////
	        		
	        		touchReturn = false;
	        		
	        		// Help page navigation uses the bottom strip (y < 80). x 100-220 closes help,
	        		// right of 220 goes forward and left of 100 goes back, with helppage clamped
	        		// to 0-6.
	        		if(helpshowOn){
	        			///// 도움말 켜짐여부 터치처리 /////
	        			
	        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
	        				// getX equals location.x, since only y is flipped, so these bands use
	        				// the same x as the rest of the menu.
	        				if(pSceneTouchEvent.getX() > 100 && pSceneTouchEvent.getX() < 220 && location.y < 80 ){
		        				    helpshowOn = false;
		        					spr_help[0].setVisible(false);
		        					spr_help[1].setVisible(false);
		        					spr_help[2].setVisible(false);
		        					spr_help[3].setVisible(false);
		        					spr_help[4].setVisible(false);
		        					spr_help[5].setVisible(false);
		        					spr_help[6].setVisible(false);
			        		  		
			        				if(config.soundOn)mBtn1.play();
			        				return;
			        			}else if(pSceneTouchEvent.getX() > 220 && location.y < 80){
		        			
		        			spr_help[helppage].setVisible(false);
		        			++helppage;
		        			if(helppage > 6)helppage = 6;
		        			spr_help[helppage].setVisible(true);
		        			if(config.soundOn)mBtn1.play();
		        			}else if(pSceneTouchEvent.getX() < 100 && location.y < 80){
        			
		        			spr_help[helppage].setVisible(false);
		        			--helppage;
		        			if(helppage < 0)helppage = 0;
		        			spr_help[helppage].setVisible(true);
		        			if(config.soundOn)mBtn1.play();
		        			}
	        			}
	        		}else if(RankShowOn){
	        			// -- 랭킹창 보기중일시 처리
	        			
	        			RankShowOn = false;
	        			
	        			// Any touch action, not only a DOWN, closes the rank popup and hides both
	        			// of its outlined score lines.
	        			spr_popup.setVisible(false);
	        			
	        			hs_txt[0].setVisible(false);
	        			hs_txt[1].setVisible(false);
	        			hs_txt[2].setVisible(false);
	        			hs_txt[3].setVisible(false);
	        			hs_txt[4].setVisible(false);
	        			
	        			hs2_txt[0].setVisible(false);
	        			hs2_txt[1].setVisible(false);
	        			hs2_txt[2].setVisible(false);
	        			hs2_txt[3].setVisible(false);
	        			hs2_txt[4].setVisible(false);
	        			
	        			if(config.soundOn)mBtn1.play();
	        			
	        		}else if(gameSelectOn){
	        			// -- 게임셀렉 버튼클릭 처리
	        			
	        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
	        				// Mode-select rows, counted from the bottom up: 110-178 closes the
	        				// overlay, 178-245 continues a saved run, and 245-311 starts a new
	        				// run.
	        				if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 110 && location.y < 178 ){
		        				gameSelectOn = false;
	        					spr_mainmenu2.setVisible(false);
	        					spr_arcadelock.setVisible(false);
	        					
	        					if(config.soundOn)mBtn1.play(); 
		        			
		        			}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 178 && location.y < 245 ){
		        				 // Continuing needs a readable save. The day moves one past the
		        				 // saved day, and every ice cream below openedCount is marked as
		        				 // seen, so LoadMissionRes reveals only ones earned later. If the
		        				 // load fails, the tap only plays the click.
		        				 if(record.load(recFile)){
		        					tutorialOn = false; arcadeOn = false; 
		        					
		        					++record.day;
		        					
		        					 for(int i=0; i<26; i++){  // openedIcecream 채우기
		        			    			if(i<record.openedCount){
		        			    				record.openedIcecream[i] = true;
		        			    			}else{
		        			    				record.openedIcecream[i] = false;
		        			    			}
		        					 	}
		        					
			        				RemoveMainmenuRes();

			        				LoadMissionRes();
		        					
		        					GameMode = MODE_MISSION;
		        				 }else{
		        					 if(config.soundOn)mBtn1.play(); 
		        				 } 
		        				
		        			}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 245 && location.y < 311 ){
        				 
		        				// A new run resets lives to 5, the day to 1 and money to 0, and
		        				// clears every unlock, so the first mission screen shows the
		        				// prologue.
		        				tutorialOn = false; arcadeOn = false; record.life = 5;
        				 	record.day = 1; record.total_money = 0; record.openedCount = 0;
        				 
        				 	for(int i=0; i<26; i++){ // openedIcecream 채우기
        				 		if(i<record.openedCount){
        				 			record.openedIcecream[i] = true;
        				 		}else{
        				 			record.openedIcecream[i] = false;
        				 		}
        				 	}

        				 
        				 	RemoveMainmenuRes();

        				 	LoadMissionRes();
        				 
							GameMode = MODE_MISSION;
			        			
			        		}else if(location.x > 0 && location.x < 107 && location.y < 88){ // -- 스시다쉬 라이트버전 보기
			        			// The bottom strip (y < 88) holds three store links split at x 107
			        			// and x 211. Each link opens a market: URI with an ACTION_VIEW
			        			// intent.
			        			if(config.soundOn)mBtn1.play();
			        			
			        			Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.sushidashlite"));
			        			startActivity(itt);
			        		}else if(location.x > 107 && location.x < 211 && location.y < 88){ // -- 뷔페다쉬 라이트버전 보기
			        			if(config.soundOn)mBtn1.play();
			        			
			        			Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.buffetdashlite"));
			        			startActivity(itt);
			        		}else if(location.x > 211 && location.x < 320 && location.y < 88){ // -- 디너러쉬 라이트버전 보기
			        			if(config.soundOn)mBtn1.play();
			        			
			        			Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.dinnerrush2011lite"));
			        			startActivity(itt);
			        		}
	        			}
	        		}else{
	        			// -- 일반 메인메뉴 버튼클릭 처리
	        			
	        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){ // DOWN이벤트로 처리함
	        				
	        				// Menu rows, counted from the bottom up: 106-170 toggles sound,
	        				// 170-239 opens help, 239-307 starts the tutorial, and 307-377 opens
	        				// mode select.
	        				if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 106 && location.y < 170 ){
	        					// Turning sound off plays no click. Turning it on plays the click
	        					// after the flag is set. Either way the choice is saved at once.
	        					if(config.soundOn){
	        						spr_on.setVisible(false);
	        						spr_off.setVisible(true);
	        						config.soundOn = false;
	        					}else{
	        						spr_on.setVisible(true);
	        						spr_off.setVisible(false);
	        						config.soundOn = true;
	        						if(config.soundOn)mBtn1.play(); 
	        					} 
	        					
	        					config.save(cfgFile);
		        			
	        				}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 170 && location.y < 239 ){
	        					if(config.soundOn)mBtn1.play(); 
	        					helpshowOn = true; // 도움말보기
	        					helppage = 0;
	        					
	        					spr_help[helppage].setVisible(true);
	        				}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 239 && location.y < 307 ){
	        					 
	        					// The tutorial starts from a fresh record like a new run.
	        					// tutorialOn makes LoadMissionRes skip the prologue and
	        					// LoadGameplayRes build the scripted board.
	        					tutorialOn = true; arcadeOn = false; tutorTurn = 0;
	        					
	        					record.life = 5; record.day = 1; record.total_money = 0; record.openedCount = 0;
	        					
	        				for(int i=0; i<26; i++){ // openedIcecream 채우기
	        					if(i<record.openedCount){
	        						record.openedIcecream[i] = true;
	        					}else{
	        						record.openedIcecream[i] = false;
	        					}
	        				}
	        				
	        				RemoveMainmenuRes();

	        				LoadMissionRes();
	        					
	        					GameMode = MODE_MISSION;
	        					
	        					if(config.soundOn)mBtn1.play(); 
	        				

	        				}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 307 && location.y < 377 ){
	        					gameSelectOn = true;

	        					spr_mainmenu2.setVisible(true);

	        					if(config.soundOn)mBtn1.play(); 
	        					
	        				}else if(location.x > 0 && location.x < 107 && location.y < 88){ // -- 스시다쉬 라이트버전 보기
	        					if(config.soundOn)mBtn1.play();
	        					
	        					Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.sushidashlite"));
			        			startActivity(itt);
	        				}else if(location.x > 107 && location.x < 211 && location.y < 88){ // -- 뷔페다쉬 라이트버전 보기
	        					if(config.soundOn)mBtn1.play();
	        					
	        					Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.buffetdashlite"));
			        			startActivity(itt);
	        				}else if(location.x > 211 && location.x < 320 && location.y < 88){ // -- 디너러쉬 라이트버전 보기
	        					if(config.soundOn)mBtn1.play();
	        					
	        					Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.dinnerrush2011lite"));
			        			startActivity(itt);
	        				}
	        				
	        			}
					}
	        	}else if(GameMode == MODE_MISSION){ 

	        		///////// ^^^^^^^^^^ 업그레이드 MODE = 2 ^^^^^^^^^^ ///////////
	        		
	        		touchReturn = false;
	        		
	        		// Mission-screen taps act on DOWN only. While the prologue runs it takes every
	        		// tap, so ctst is not read until prologOn is cleared.
	        		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
	        			if(prologOn){
	        				// 처음 시작 프롤로그 보기기능
	        				
	        				if(spr_malpungprol[0].isVisible()){
	        					spr_malpungprol[0].setVisible(false);
	        					spr_malpungprol[1].setVisible(true);
	        					if(config.soundOn)mBtn1.play();
	        				}else if(spr_malpungprol[1].isVisible()){
	        					spr_malpungprol[1].setVisible(false);
	        					spr_malpungprol[2].setVisible(true);
	        					if(config.soundOn)mBtn1.play();
	        				}else if(spr_malpungprol[2].isVisible()){
	        					spr_malpungprol[2].setVisible(false);
	        					prologOn = false;
	        					if(config.soundOn)mBtn1.play();
	        				}
	        			}else{ // 프롤로그가 아닐 때
		        			// Starting the day: the mission sprites are removed first, then the
		        			// gameplay sprites are built, and a new per-tick timer is registered
		        			// on the scene.
		        			if(ctst == 1){
		        				// 게임플레이 시작 - ctst == 1
		        				
		        				ctst = 0;
		        				if(config.soundOn)mBtn1.play(); 

		        				RemoveMissionRes();
		            			
		        				// Play goes on while some of the 26 unlocks remain, or in arcade.
		        				// Once all 26 are unlocked, the run is marked cleared in the
		        				// config and the menu is shown instead.
		        				if(arcadeOn || record.openedCount < 26){
		        					
		        					LoadGameplayRes();
		        					
		        					GameMode = MODE_GAMEPLAY;


		        					GameplayStepReturn = true;

		        					// Fires FPS times per second and drives GameplayStep. When
		        					// GameplayStep returns false, the handler unregisters itself,
		        					// so each day gets a fresh handler.
		        					pScene.registerUpdateHandler(new TimerHandler(1f/FPS, true, new ITimerCallback(){

		        						@Override
		        						public void onTimePassed(final TimerHandler pTimerHandler) {
		        							// Skips ticks while sprites are being swapped out,
		        							// since GameplayStep would touch sprites that are
		        							// detached or not yet built.
		        							if(!onLoadingRes){ // 리소스 교체 중에는 진행하지 않음
		        								if(GameMode == MODE_GAMEPLAY){
		        									if(!GameplayStep()){ // Game over ?
		        										pScene.unregisterUpdateHandler(pTimerHandler);
		        										onLoadingRes = true;

		        										RemoveGameplayRes();
		        		    			
		        										// After a story day ends with gameClear (set both
		        										// when the goal was met and when a heart paid for a
		        										// miss) the mission screen follows. A game over or
		        										// the end of the tutorial goes to the menu.
		        										if((upgradeOn || gameClear) && !tutorialOn ){
		        											
		        											LoadMissionRes();
					            		
		        											GameMode = MODE_MISSION;
		        										}else{ // 메인메뉴
		        											
		        											LoadMainmenuRes();
		        											
		        											GameMode = MODE_MAINMENU;
		        										}
		        										onLoadingRes = false;
		        									}
		        								}
		        						 	}
		        							}
		        				
		        						}));
		        					 }else{  // -- 모든 아이스크림 해금: 게임 클리어 처리 후 메인메뉴로
		        						 
		        						 config.gamecleared = true;
		        						 config.save(cfgFile);
		        						 
		        						 LoadMainmenuRes();

		        						 GameMode = MODE_MAINMENU;
		        					 }
			        				
		        			}else if(ctst == 2){
		        				
		        				// -- 새 아이스크림 공개 - ctst == 2
		        				
		        				spr_malpungup.setVisible(false);
		        				if(config.soundOn)mBtn1.play(); 
		        				// ctst falls back to 1 unless the loop below finds another unseen
		        				// unlock. When none is left, the next tap starts the day.
		        				ctst = 1;

		        				for(int i=0; i<record.openedCount; i++){
		        					if(!record.openedIcecream[i]){
		        						record.openedIcecream[i] = true;
		        						
		        						// The old picture is detached before the new one is made,
		        						// so only one spr_malpungup is ever on layer 4.
		        						// RemoveMissionRes relies on this.
		        						pScene.getLayer(4).removeEntity(spr_malpungup);
			            				spr_malpungup = null;
		        						
						    			spr_malpungup = new Sprite(0 , 0, mMalpungupRegion[i]);
						    			pScene.getLayer(4).addEntity(spr_malpungup);
						    			spr_malpungup.setPosition(getCocosX(125, mMalpungupRegion[i].getWidth()),
						    					getCocosY(344, mMalpungupRegion[i].getHeight()));
		        						
		        						ctst = 2;
		        						break;
		        					}
		        				}
		        				
		        			}else if(ctst == 3){
		        				
		        				// -- 엔딩메시지 - ctst == 3
		        				
		        				if(location.x > 131 && location.x < 243 && location.y > 301 && location.y < 380){
		        					// The ending panel uses the same two buttons as the title
		        					// promo: x 131-243 opens the store page, and x 20-130 returns
		        					// to the menu.
		        					if(config.soundOn)mBtn1.play();
		        					// - 마켓으로 이동
		        					Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.icecreamdash"));
			        				startActivity(itt);
		        				}else if(location.x > 20 && location.x < 130 && location.y > 301 && location.y < 380){
		        					if(config.soundOn)mBtn1.play();
		        					
		        					RemoveMissionRes();
		        					
		        					LoadMainmenuRes();
		        					GameMode = MODE_MAINMENU;
		        				}
		        			}
		        		}
	        		}
        		
        		}else if(GameMode == MODE_GAMEPLAY){
        			
        			///////// ==========게임플레이 MODE = 3 =========== ///////////

        			touchReturn = true;
        			
        			// Gameplay passes every phase of the touch, in bottom-up coordinates, to the
        			// three handlers below. touchReturn is true so the engine treats the touch as
        			// used.
        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
        				ccTouchesBegan(location.x, location.y);
        			}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE){
        				ccTouchesMoved(location.x, location.y);
        			}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
        				ccTouchesEnded(location.x, location.y);
        			}
        		}
			}
		});
		
		return touchReturn;
	}

	
	/**
	 * Places each PNG into its atlas at a fixed pixel offset with createFromAsset, then uploads
	 * each atlas with loadTextures. The offsets are laid out by hand, so a resized image can
	 * overlap its neighbor in the same atlas.
	 */
	public void LoadPreRes () {
		TextureRegionFactory.setAssetBasePath("grp/");
		
		mGame1Texture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSceneRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "scene.png", 0, 0);
		mResultRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "result_ice.png", 321, 0);
		mResultSuccessRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "result_ice_success.png", 321, 171);
		mResultFailureRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "result_ice_failure.png", 321, 194);
		
		mFruitRegion[0] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "apple.png", 321, 217);
		mFruitRegion[1] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "banana.png", 357, 217);
		mFruitRegion[2] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "banyla.png", 393, 217);
		mFruitRegion[3] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "choco.png", 430, 217);
		mFruitRegion[4] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "pastachio.png", 466, 217);
		mFruitRegion[5] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "strawbarry.png", 502, 217);
		mFruitRegion[6] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "stone.png", 581, 171);
		
		// Eight bomb-effect frames in a grid four wide, with cells 57x63. For example, frame i=5
		// lands at (321+57, 252+63) = (378, 315).
		for(int i = 0; i < 8; i++) {
			mEffectBombRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_bomb" + (i + 1) + ".png", 321 + 57*(i%4), 252 + 63*(i/4));
		}
		
		// The first ten of the 14 light-effect frames sit two per row at 201 px spacing from x
		// 622. The last four are placed one by one below them.
		for(int i = 0; i < 10; i++) {
			mEffectSBlueRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue" + (i + 1) + ".png", 622 + 201*(i%2), 0 + 201*(i/2));
		}
		mEffectSBlueRegion[10] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue11.png", 0, 481);
		mEffectSBlueRegion[11] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue12.png", 201, 481);
		mEffectSBlueRegion[12] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue13.png", 402, 481);
		mEffectSBlueRegion[13] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue14.png", 0, 682);
		
		mDollarRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "dollar.png", 393, 378);
		mTBoxRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tbox.png", 411, 378);
		mTBarRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tbar.png", 422, 378);
		mIcecreamRegion[0] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_0.png", 201, 729);
		mIcecreamRegion[1] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_1.png", 223, 729);
		mIcecreamRegion[2] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_2.png", 245, 729);
		mIcecreamRegion[3] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_3.png", 267, 729);
		mIcecreamRegion[4] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_4.png", 293, 729);
		mIcecreamRegion[5] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_5.png", 318, 729);
		mIcecreamRegion[6] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_6.png", 345, 729);
		mIcecreamRegion[7] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_7.png", 380, 729);
		mIcecreamRegion[8] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_8.png", 414, 729);
		mIcecreamRegion[9] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_9.png", 446, 729);
		mIcecreamRegion[10] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_10.png", 480, 729);
		mIcecreamRegion[11] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_11.png", 201, 774);
		mIcecreamRegion[12] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_12.png", 245, 774);
		mIcecreamRegion[13] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_13.png", 289, 774);
		mIcecreamRegion[14] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_14.png", 330, 774);
		mIcecreamRegion[15] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_15.png", 390, 774);
		mIcecreamRegion[16] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_16.png", 453, 774);
		mIcecreamRegion[17] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "icecream_17.png", 516, 774);
		// Order-name images go five per row in 70x12 cells. For example, i=7 (name8) goes to
		// (201+140, 823+12) = (341, 835).
		for(int i = 0; i < 18; i++) {
			mNameRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "name" + (i + 1) + ".png", 201 + 70*(i%5), 823 + 12*(i/5));
		}
		mReachedtodayRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "reachedtodaygoal.png", 431, 378);
		mPickupcashRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "pickupcash.png", 69, 883);
		mTutorCircleRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutorcircle.png", 523, 682);
		mArrowRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "arrow.png", 375, 682);
		mTutorRegion[0] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor1.png", 321, 441);
		mTutorRegion[1] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor2.png", 69, 924);
		mTutorRegion[2] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor3.png", 261, 924);
		mTutorRegion[3] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor4.png", 327, 883);
		mTutorRegion[4] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor5.png", 422, 924);
		mTutorRegion[5] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor6.png", 261, 964);
		mTutorRegion[6] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tutor7.png", 411, 859);
		mStarRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "star.png", 488, 171);
		mThunderRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "thunder.png", 519, 171);
		// The five tip images are stacked in one column at 31 px steps from the top of the atlas.
		for(int i = 0; i < 5; i++) {
			mTipRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tip_" + (i + 1) + ".png", 582, 0 + i*31);
		}
		mBombRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "bomb.png", 550, 171);
		mBeggarorderRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "beggar_order.png", 549, 252);
		// A region can be drawn only after its atlas has been handed to the texture manager, which
		// happens after each group of regions.
		mEngine.getTextureManager().loadTextures(mGame1Texture);
		
		mGame2Texture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mHelpRegion[0] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash1.png", 0, 0);
		mHelpRegion[1] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash2.png", 321, 0);
		mHelpRegion[2] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash3.png", 642, 0);		
		mGameoverRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "gameover.png", 0, 481);		
		mPausetipRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "pausetip_ice.png", 321, 481);
		mTutorRegion[7] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "tutor8.png", 639, 481);
		mPopupRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "popup_ui.png", 639, 586);
		mEffectLightningRegion[0] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "effect_lightening1.png", 963, 0);
		mEffectLightningRegion[1] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "effect_lightening2.png", 0, 962);
		mArcadelockRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "arcade_lock.png", 321, 844);
		mSlideUIRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "scene_ui.png", 321, 863);
		mEngine.getTextureManager().loadTextures(mGame2Texture);

		mGame3Texture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The first 16 frames are regular guests guestN_F and the rest are special guests
		// guestspN_F, four frames per kind, eight to a row in 86 px cells. For example, i=21 is
		// guestsp2_2 at (430, 172).
		for(int i = 0; i < 36; i++) {
			if(i < 16) {
				mGuestRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "guest"+(i/4+1)+"_"+(i%4+1)+".png", 0 + 86*(i%8), 0 + 86*(i/8));
			}
			else {
				mGuestRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "guestsp"+((i-16)/4+1)+"_"+((i-16)%4+1)+".png", 0 + 86*(i%8), 0 + 86*(i/8));
			}
		}
		// Goal markers go seven per row in 47x44 cells from (688, 75). For example, i=10 sits at
		// (829, 119).
		for(int i = 0; i < 26; i++) {
			mGoalmarkRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "goal"+(i+1)+".png", 688 + 47*(i%7), 75 + 44*(i/7));
		}
		mDoorRegion = TextureRegionFactory.createFromAsset(mGame3Texture, this, "malpung.png", 688, 0);
		// Five blow frames sit in one row at 91 px spacing.
		for(int i = 0; i < 5; i++) {
			mEffectBlowRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "effect_blow"+(i+1)+".png", 344 + i*91, 344);
		}
		for(int i = 0; i < 5; i++) {
			// Five star-burst frames sit in one row at 201 px spacing.
			mEffectStarRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "effect_star"+(i+1)+".png", 0 + i*201, 435);
		}
		mFullad1Region = TextureRegionFactory.createFromAsset(mGame3Texture, this, "fullverad_icedfree1.png", 0, 526);
		mFullad2Region = TextureRegionFactory.createFromAsset(mGame3Texture, this, "fullverad_icedfree2.png", 321, 526);
		mEngine.getTextureManager().loadTextures(mGame3Texture);
		
		mTitleTexture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTitleRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "title.png", 0, 0);
		mMainmenuRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "mainmenu.png", 321, 0);
		mMainmenu2Region = TextureRegionFactory.createFromAsset(mTitleTexture, this, "mainmenu2.png", 642, 0);		
		mOnRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "on_sound.png", 0, 962);
		mOffRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "off_sound.png", 67, 962);
		mHelpRegion[3] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash4.png", 0, 481);
		mHelpRegion[4] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash5.png", 321, 481);
		mHelpRegion[5] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash6.png", 642, 481);
		mEngine.getTextureManager().loadTextures(mTitleTexture);		
		
		mMissionTexture = new Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mHelpRegion[6] = TextureRegionFactory.createFromAsset(mMissionTexture, this, "help_icedash7.png", 0, 0);		
		mMissionRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "beforestart_ice.png", 321, 0);
		mSlidebtnRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "slidebtn.png", 0, 481);	
		mHeartRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "heart.png", 35, 481);
		mPausebtnRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "pausebtn.png", 45, 481);
		mEngine.getTextureManager().loadTextures(mMissionTexture);
		
		mMalpungTexture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMalpungbaseRegion = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_basic.png", 0, 889);
		mMalpungprolRegion[0] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog1.png", 232, 889);
		mMalpungprolRegion[1] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog2.png", 464, 889);
		mMalpungprolRegion[2] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog3.png", 696, 889);
		// The first 15 unlock pictures go three per row in 286x157 cells. For example, i=7 sits at
		// (286, 314).
		for(int i = 0; i < 15; i++) {
			mMalpungupRegion[i] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_ug"+(i+1)+".png", 0 + 286 * (i%3), 0 + 157 * (i/3));
		}
		mEngine.getTextureManager().loadTextures(mMalpungTexture);
		
		mMalpung2Texture = new Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Pictures 16-26 restart the same grid in the second atlas from index 15. For example,
		// i=16 sits at (286, 0).
		for(int i = 15; i < 26; i++) {
			mMalpungupRegion[i] = TextureRegionFactory.createFromAsset(mMalpung2Texture, this, "malpung_ug"+(i+1)+".png", 0 + 286 * ((i-15)%3), 0 + 157 * ((i-15)/3));
		}
		mEngine.getTextureManager().loadTextures(mMalpung2Texture);
	}


	/* ===========================================================
	 * Methods
	 * =========================================================== */
	
	public void LoadMainmenuRes()
	{
		// Builds the main menu: the background on layer 0, both sound icons on layer 1, the hidden
		// mode-select overlay on layer 2, and the hidden popup, help pages, score lines and lock
		// on layers 3 to 6.
		spr_mainmenu = new Sprite(0, 0, mMainmenuRegion);
		spr_mainmenu2 = new Sprite(0, 0, mMainmenu2Region);
		
		// Both sound icons share one spot, centered at (224, 140). Toggling sound only changes
		// which of them is visible.
		spr_on = new Sprite( getCocosX(224, mOnRegion.getWidth()),
				getCocosY(140, mOnRegion.getHeight()),
				mOnRegion);
		
		spr_off = new Sprite( getCocosX(224, mOffRegion.getWidth()),
				getCocosY(140, mOffRegion.getHeight()),
				mOffRegion);

		mEngine.getScene().getLayer(0).addEntity(spr_mainmenu);
		mEngine.getScene().getLayer(1).addEntity(spr_on);
		mEngine.getScene().getLayer(1).addEntity(spr_off);
		mEngine.getScene().getLayer(2).addEntity(spr_mainmenu2);
		spr_mainmenu2.setVisible(false);
		
		if (config.soundOn)
		{			
			spr_on.setVisible(true);
			spr_off.setVisible(false);
		}
		else
		{
			spr_on.setVisible(false);
			spr_off.setVisible(true);
		}
		
		int i;

		// Help pages are created hidden and shown one at a time by the help touch handling.
		for (i = 0; i < 7; i++)
		{
			spr_help[i] = new Sprite(0, 0, mHelpRegion[i]);
			mEngine.getScene().getLayer(5).addEntity(spr_help[i]);
			spr_help[i].setVisible(false);
		}
		
		// The rank popup is placed by its top-left corner in screen coordinates, not through
		// getCocosX and getCocosY.
		spr_popup = new Sprite( 60, 183, mPopupRegion);
		mEngine.getScene().getLayer(3).addEntity(spr_popup);
		spr_popup.setVisible(false);
		
		for (i = 0; i < 5; i++)
		{
			// Rank lines are built from config.hiscore and config.arcadescore when the menu is
			// built, so a new record shows only the next time the menu is built.
			hs_txt[i] = new Text(0, 0, mChgFont, "Day REC : "+ config.hiscore + " Days", HorizontalAlign.CENTER);
			hs_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(5).addEntity(hs_txt[i]);
			hs_txt[i].setVisible(false);
		}
		
		// The four black copies sit one pixel off the center (160, 230), and copy 4 is recolored
		// green and drawn on top. These Text positions are screen y, not bottom-up.
		hs_txt[0].setPosition(159 - hs_txt[0].getWidth() / 2, 230 - hs_txt[0].getHeight() / 2);
		hs_txt[1].setPosition(161 - hs_txt[1].getWidth() / 2, 230 - hs_txt[1].getHeight() / 2);
		hs_txt[2].setPosition(160 - hs_txt[2].getWidth() / 2, 229 - hs_txt[2].getHeight() / 2);
		hs_txt[3].setPosition(160 - hs_txt[3].getWidth() / 2, 231 - hs_txt[3].getHeight() / 2);
		hs_txt[4].setPosition(160 - hs_txt[4].getWidth() / 2, 230 - hs_txt[4].getHeight() / 2);
		hs_txt[4].setColor(0.16862746f, 0.85882354f, 0.21568628f);
		
		for (i = 0; i < 5; i++)
		{
			hs2_txt[i] = new Text(0, 0, mChgFont, "Arcade REC : "+ config.arcadescore + "$", HorizontalAlign.CENTER);
			hs2_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(5).addEntity(hs2_txt[i]);
			hs2_txt[i].setVisible(false);
		}
		
		hs2_txt[0].setPosition(159 - hs2_txt[0].getWidth() / 2, 250 - hs2_txt[0].getHeight() / 2);
		hs2_txt[1].setPosition(161 - hs2_txt[1].getWidth() / 2, 250 - hs2_txt[1].getHeight() / 2);
		hs2_txt[2].setPosition(160 - hs2_txt[2].getWidth() / 2, 249 - hs2_txt[2].getHeight() / 2);
		hs2_txt[3].setPosition(160 - hs2_txt[3].getWidth() / 2, 251 - hs2_txt[3].getHeight() / 2);
		hs2_txt[4].setPosition(160 - hs2_txt[4].getWidth() / 2, 250 - hs2_txt[4].getHeight() / 2);
		hs2_txt[4].setColor(0.16862746f, 0.85882354f, 0.21568628f);

		// The lock is placed by its top-left corner on layer 6, above the mode-select overlay, and
		// starts hidden.
		spr_arcadelock = new Sprite(62, 318, mArcadelockRegion);
		mEngine.getScene().getLayer(6).addEntity(spr_arcadelock);
		spr_arcadelock.setVisible(false);
		gameSelectOn = false;
		
		// Help starts closed. helppage is set to 1 here, but the help button resets it to 0 before
		// showing a page.
		helpshowOn = false;
		helppage = 1;
	}

	
	/**
	 * Detaches everything LoadMainmenuRes attached, each entity from the same layer it was added
	 * to. It is called just before the mission screen loads.
	 */
	public void RemoveMainmenuRes()
	{		
		mEngine.getScene().getLayer(0).removeEntity(spr_mainmenu);
		spr_mainmenu = null;
		mEngine.getScene().getLayer(1).removeEntity(spr_on);
		spr_on = null;
		mEngine.getScene().getLayer(1).removeEntity(spr_off);
		spr_off = null;
		mEngine.getScene().getLayer(2).removeEntity(spr_mainmenu2);
		spr_mainmenu2 = null;

		// Help pages are detached, but the array keeps its references until LoadMainmenuRes
		// replaces them.
		for (int i = 0; i < 7; i++)
			mEngine.getScene().getLayer(5).removeEntity(spr_help[i]);
		
		mEngine.getScene().getLayer(3).removeEntity(spr_popup);
		spr_popup = null;
		
		for (int i = 0; i < 5; i++)
		{
			mEngine.getScene().getLayer(5).removeEntity(hs_txt[i]);
			hs_txt[i] = null;
			mEngine.getScene().getLayer(5).removeEntity(hs2_txt[i]);
			hs2_txt[i] = null;			
		}
		
		mEngine.getScene().getLayer(6).removeEntity(spr_arcadelock);
		// Asks the VM to reclaim the dropped sprites before the next screen allocates its own.
		System.gc();
	}

	
	/**
	 * Builds the day summary. It sets the goal, shows the day, total and goal as outlined text,
	 * raises openedCount from the total, hides reached goal markers, reveals the first new unlock,
	 * and sets ctst to decide what the first tap does.
	 */
	public void LoadMissionRes()
	{
		// Day 1 goals are fixed: 100000 in arcade, 30 otherwise. Later days ask for the current
		// total plus 70-119% of the last day's earnings. For example, a total of 500, earnings of
		// 200 and RAND(50)=30 give 500 + 200*100/100 = 700.
		if (record.day == 1)
		{
			if (arcadeOn)
			{
				record.goal_money = 100000;
				prologOn = false;
			}
			else
			{
				record.goal_money = 30;
				// Only a story run on day 1 shows the prologue; the tutorial skips it.
				if (tutorialOn)
					prologOn = false;
				else
					prologOn = true;
			}
		}
		else
		{
			record.goal_money = (int) (record.total_money + (float) record.earn_money * (RAND(50) + 70) / 100.0f);
			prologOn = false;
		}
		
		spr_mission = new Sprite(0, 0, mMissionRegion);
		mEngine.getScene().getLayer(0).addEntity(spr_mission);
		spr_malpungbase = new Sprite
		(0, 0, mMalpungbaseRegion);
		mEngine.getScene().getLayer(1).addEntity(spr_malpungbase);
		spr_malpungbase.setPosition
		(getCocosX(125, mMalpungbaseRegion.getWidth()),
				getCocosY(344, mMalpungbaseRegion.getHeight()));

		int i;

		for (i = 0; i < 5; i++)
		{
			t_txt[i] = new Text(0, 0, mFont, record.day + " Day");
			t_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(2).addEntity(t_txt[i]);
		}
		
		// The four black copies sit one pixel around the center (148, 94), and copy 4 turns green
		// on top. The money and goal lines below repeat this at y 124 and 151.
		t_txt[0].setPosition(147 - t_txt[0].getWidth() / 2, 94 - t_txt[0].getHeight() / 2);
		t_txt[1].setPosition(149 - t_txt[1].getWidth() / 2, 94 - t_txt[1].getHeight() / 2);
		t_txt[2].setPosition(148 - t_txt[2].getWidth() / 2, 95 - t_txt[2].getHeight() / 2);
		t_txt[3].setPosition(148 - t_txt[3].getWidth() / 2, 93 - t_txt[3].getHeight() / 2);
		t_txt[4].setPosition(148 - t_txt[4].getWidth() / 2, 94 - t_txt[4].getHeight() / 2);
		t_txt[4].setColor(0.16862746f, 0.85882354f, 0.21568628f);

		for (i = 0; i < 5; i++)
		{
			m_txt[i] = new Text(0, 0, mFont, record.total_money + "$");
			m_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(2).addEntity(m_txt[i]);
		}
		
		m_txt[0].setPosition(147 - m_txt[0].getWidth() / 2, 124 - m_txt[0].getHeight() / 2);
		m_txt[1].setPosition(149 - m_txt[1].getWidth() / 2, 124 - m_txt[1].getHeight() / 2);
		m_txt[2].setPosition(148 - m_txt[2].getWidth() / 2, 125 - m_txt[2].getHeight() / 2);
		m_txt[3].setPosition(148 - m_txt[3].getWidth() / 2, 123 - m_txt[3].getHeight() / 2);
		m_txt[4].setPosition(148 - m_txt[4].getWidth() / 2, 124 - m_txt[4].getHeight() / 2);
		m_txt[4].setColor(0.16862746f, 0.85882354f, 0.21568628f);
		
		// Arcade has no money goal, so dashes are shown in place of a number.
		String temps = record.goal_money + "$";
		if (arcadeOn)
			temps = "---";
		
		for (i = 0; i < 5; i++)
		{
			g_txt[i] = new Text(0, 0, mFont, temps);
			g_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(2).addEntity(g_txt[i]);
		}
		
		g_txt[0].setPosition(147 - g_txt[0].getWidth() / 2, 151 - g_txt[0].getHeight() / 2);
		g_txt[1].setPosition(149 - g_txt[1].getWidth() / 2, 151 - g_txt[1].getHeight() / 2);
		g_txt[2].setPosition(148 - g_txt[2].getWidth() / 2, 152 - g_txt[2].getHeight() / 2);
		g_txt[3].setPosition(148 - g_txt[3].getWidth() / 2, 150 - g_txt[3].getHeight() / 2);
		g_txt[4].setPosition(148 - g_txt[4].getWidth() / 2, 151 - g_txt[4].getHeight() / 2);
		g_txt[4].setColor(0.16862746f, 0.85882354f, 0.21568628f);
		
		// Prologue frames exist only on day 1. RemoveMissionRes checks record.day == 1 in the same
		// way, so the day must not change between the two calls.
		if (record.day == 1)
		{
			spr_malpungprol[0] = new Sprite(0, 0, mMalpungprolRegion[0]);
			mEngine.getScene().getLayer(3).addEntity(spr_malpungprol[0]);
			spr_malpungprol[0].setPosition
			(getCocosX(125, mMalpungprolRegion[0].getWidth()),
					getCocosY(344, mMalpungprolRegion[0].getHeight()));
			// In arcade and in the tutorial the first frame is hidden too, and prologOn is false,
			// so no prologue taps happen.
			if (arcadeOn || tutorialOn)
				spr_malpungprol[0].setVisible(false);

			spr_malpungprol[1] = new Sprite(0, 0, mMalpungprolRegion[1]);
			mEngine.getScene().getLayer(3).addEntity(spr_malpungprol[1]);
			spr_malpungprol[1].setVisible(false);
			spr_malpungprol[1].setPosition
			(getCocosX(125, mMalpungprolRegion[1].getWidth()),
					getCocosY(344, mMalpungprolRegion[1].getHeight()));
			spr_malpungprol[2] = new Sprite(0, 0, mMalpungprolRegion[2]);
			mEngine.getScene().getLayer(3).addEntity(spr_malpungprol[2]);
			spr_malpungprol[2].setVisible(false);
			spr_malpungprol[2].setPosition
			(getCocosX(125, mMalpungprolRegion[2].getWidth()),
					getCocosY(344, mMalpungprolRegion[2].getHeight()));
		}

		// Money thresholds for the 26 unlocks. A total in [chktm[i], chktm[i+1]) raises
		// openedCount to at least i+1, and 100000 or more gives 26. For example, a total of 1200
		// lies in [1000, 2000), so openedCount becomes at least 4. The count is never lowered
		// here.
		int[] chktm = new int[]
		{ 100, 300, 600, 1000, 2000, 3000, 4500, 6000, 7500, 10000, 12500, 15000, 17500, 20000, 25000, 30000, 35000, 40000, 45000, 50000, 55000, 60000, 70000, 80000, 90000, 100000 };
		
		for (i = 0; i < 26; i++)
		{
			if (i < 25)
			{
				if (record.total_money >= chktm[i] && record.total_money < chktm[i + 1])
				{
					if (record.openedCount <= i)
						record.openedCount = i + 1;
				}
			}
			else
			{
				if (record.total_money >= chktm[i])
				{
					if (record.openedCount <= i)
						record.openedCount = i + 1;
				}
			}
		}

		// Markers fill six rows of 3, 4, 4, 5, 5 and 5, from y 252 down to 82 in 34 px steps, each
		// row starting at x 25 with 44 px spacing.
		for (i = 0; i < 26; i++)
		{
			spr_goalmark[i] = new Sprite(0, 0, mGoalmarkRegion[i]);
			mEngine.getScene().getLayer(3).addEntity(spr_goalmark[i]);
			if (i < 3)
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i), mGoalmarkRegion[i].getWidth()),
						getCocosY(252, mGoalmarkRegion[i].getHeight()));
			else if (i < 7)
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i - 3), mGoalmarkRegion[i].getWidth()),
						getCocosY(218, mGoalmarkRegion[i].getHeight()));
			else if (i < 11)
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i - 7), mGoalmarkRegion[i].getWidth()),
						getCocosY(184, mGoalmarkRegion[i].getHeight()));
			else if (i < 16)
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i - 11), mGoalmarkRegion[i].getWidth()),
						getCocosY(150, mGoalmarkRegion[i].getHeight()));
			else if (i < 21)
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i - 16), mGoalmarkRegion[i].getWidth()),
						getCocosY(116, mGoalmarkRegion[i].getHeight()));
			else
				spr_goalmark[i].setPosition
				(getCocosX(25 + 44 * (i - 21), mGoalmarkRegion[i].getWidth()),
						getCocosY(82, mGoalmarkRegion[i].getHeight()));

			if (i < record.openedCount)
				spr_goalmark[i].setVisible(false);
		}
		
		// By default the next tap starts the day. An unlock reveal or the full-version panel below
		// replaces this.
		ctst = 1;
		
		// The first unlocked but unseen ice cream is marked seen and its picture is shown; later
		// ones are shown one per tap through ctst 2.
		for (i = 0; i < record.openedCount; i++)
		{
			if (!record.openedIcecream[i])
			{
				record.openedIcecream[i] = true;
				spr_malpungup = new Sprite(0, 0, mMalpungupRegion[i]);
				mEngine.getScene().getLayer(4).addEntity(spr_malpungup);
				spr_malpungup.setPosition
				(getCocosX(125, mMalpungupRegion[i].getWidth()),
						getCocosY(344, mMalpungupRegion[i].getHeight()));
				
				if (config.soundOn)
					mUpgrade.play();
				ctst = 2;
				break;
			}
		}

		// The full-version panel is always created on layer 15 so that RemoveMissionRes can detach
		// it without a check.
		spr_fullad = new Sprite(0, 0, mFullad2Region);
		mEngine.getScene().getLayer(15).addEntity(spr_fullad);
		
		// From a total of 4500 on, the panel covers the screen and ctst 3 sends taps to its
		// buttons, so the day cannot start from this screen.
		if (record.total_money >= 4500)
		{
			spr_fullad.setVisible(true);
			ctst = 3;
		}
		
		else
			spr_fullad.setVisible(false);
		
		if (config.soundOn)
			mDay.play();
	}

	
	/**
	 * Detaches the mission sprites. The prologue frames are removed only on day 1, matching how
	 * they were created, and spr_malpungup only if one was shown.
	 */
	public void RemoveMissionRes()
	{
		mEngine.getScene().getLayer(0).removeEntity(spr_mission);
		spr_mission = null;
		mEngine.getScene().getLayer(1).removeEntity(spr_malpungbase);
		spr_malpungbase = null;
		
		for (int i = 0; i < 5; i++)
		{
			mEngine.getScene().getLayer(2).removeEntity(t_txt[i]);
			t_txt[i] = null;
		}
		
		for (int i = 0; i < 5; i++)
		{
			mEngine.getScene().getLayer(2).removeEntity(m_txt[i]);
			m_txt[i] = null;
		}

		for (int i = 0; i < 5; i++)
		{
			mEngine.getScene().getLayer(2).removeEntity(g_txt[i]);
			g_txt[i] = null;
		}
		
		// Must mirror the day-1 test in LoadMissionRes. Otherwise the frames would stay attached,
		// or null entities would be passed to removeEntity.
		if (record.day == 1)
		{
			mEngine.getScene().getLayer(3).removeEntity(spr_malpungprol[0]);
			spr_malpungprol[0] = null;
			mEngine.getScene().getLayer(3).removeEntity(spr_malpungprol[1]);
			spr_malpungprol[1] = null;
			mEngine.getScene().getLayer(3).removeEntity(spr_malpungprol[2]);
			spr_malpungprol[2] = null;
		}
		for (int i = 0; i < 26; i++)
		{
			mEngine.getScene().getLayer(3).removeEntity(spr_goalmark[i]);
			spr_goalmark[i] = null;
		}

		if (spr_malpungup != null)
		{
			mEngine.getScene().getLayer(4).removeEntity(spr_malpungup);
			spr_malpungup = null;
		}
		
		mEngine.getScene().getLayer(15).removeEntity(spr_fullad);
		spr_fullad = null;
		System.gc();
	}

		
	/**
	 * Creates every gameplay sprite for one day and resets the board and desks. onLoadingRes stays
	 * true the whole time, so the tick callback leaves the half-built scene alone.
	 */
	public void LoadGameplayRes()
	{		
		onLoadingRes = true;
		int i, j, k, l;
		
		for(i=0; i<5; i++)
			msgInfo[i].on = false;
		
		// The result is discarded; the call only advances the shared random generator.
		RAND(100);
		
		spr_scene = new Sprite(0,0,mSceneRegion);
		mEngine.getScene().getLayer(0).addEntity(spr_scene);	
		
		// The slider bar sits centered at (160, 411), and its knob starts at x 30, the left stop
		// that ccTouchesBegan also uses.
		spr_slideui = new Sprite(getCocosX(160, mSlideUIRegion.getWidth()),getCocosY(411, mSlideUIRegion.getHeight()),mSlideUIRegion);
		mEngine.getScene().getLayer(5).addEntity(spr_slideui);	
		
		spr_slidebtn = new Sprite(getCocosX(30, mSlidebtnRegion.getWidth()),getCocosY(400, mSlidebtnRegion.getHeight()), mSlidebtnRegion);
		mEngine.getScene().getLayer(6).addEntity(spr_slidebtn);
		slideOn = false;
		
		// Hearts sit 14 px apart from x 177 at y 400. Only the first record.life of them are
		// shown.
		for(i=0; i<MAX_HEART; i++)
		{
			spr_heart[i] = new Sprite(getCocosX((i*14+177),mHeartRegion.getWidth()),getCocosY(400,mHeartRegion.getHeight()),mHeartRegion);
			mEngine.getScene().getLayer(6).addEntity(spr_heart[i]);	
			if(i>=record.life) spr_heart[i].setVisible(false);
		}
		
		// The result panel is placed by its top-left corner and stays hidden until the day ends.
		spr_respan = new Sprite(30, 155, mResultRegion);
		mEngine.getScene().getLayer(10).addEntity(spr_respan);	
		spr_respan.setVisible(false);
		
		spr_resft[0] = new Sprite(getCocosX(160, mResultSuccessRegion.getWidth()), getCocosY(190, mResultSuccessRegion.getHeight()), mResultSuccessRegion);
		mEngine.getScene().getLayer(11).addEntity(spr_resft[0]);	
		spr_resft[0].setVisible(false);
		spr_resft[1] = new Sprite(getCocosX(160, mResultFailureRegion.getWidth()), getCocosY(190, mResultFailureRegion.getHeight()), mResultFailureRegion);
		mEngine.getScene().getLayer(11).addEntity(spr_resft[1]);	
		spr_resft[1].setVisible(false);
		
		// Every cell starts on and ready with no specials. tipLevel keeps its old value, but tipOn
		// is false, so no tip shows.
		for(i=0; i<8; i++)
		{
			for(j=0; j<7; j++)
			{				
				block_map[i][j].on = true;
				// The tutorial board repeats a fixed three-row pattern of types 0, 5, 4 and 2,
				// with even and odd columns swapped, so every tutorial starts from the same board.
				if(tutorialOn)
				{
					if(j%3==0)
					{
						if(i%2==0) block_map[i][j].type = 0;
						else block_map[i][j].type = 5;
					}
					else if(j%3==1) 
					{
						if(i%2==0) block_map[i][j].type = 5;
						else block_map[i][j].type = 0;
					}
					else 
					{
						if(i%2==0) block_map[i][j].type = 4;
						else block_map[i][j].type = 2;
					}
				}				
				else 
				{
					// Cells with i+j even get a type from 0-2 and the rest a type from 3-5.
					// Side-by-side and stacked neighbors therefore never share a type, and the
					// first board holds no run for checkBlockBreak.
					if(j%2==0)
					{
						if(i%2==0) block_map[i][j].type = RAND(3)+0;
						else block_map[i][j].type = RAND(3)+3;
					}
					else 
					{
						if(i%2==1) block_map[i][j].type = RAND(3)+0;
						else block_map[i][j].type = RAND(3)+3;
					}	
				}
				block_map[i][j].state = ST_BLOCK_READY;
				block_map[i][j].starOn = false;				
				block_map[i][j].thunderOn = false;
                block_map[i][j].tipOn = false;
				block_map[i][j].bombOn = false;
				
				// Every cell owns one sprite per block type, all centered on the cell and hidden.
				// Changing a cell's type later means hiding one sprite and showing another. The
				// seven branches differ only in k.
				for(k=0; k<7; k++)
				{
					if(k==0)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);							
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==1)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);				
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==2)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);				
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==3)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);				
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==4)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);					
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==5)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);					
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
					else if(k==6)
					{
						block_map[i][j].spr[k] = new Sprite(0,0,mFruitRegion[k]);
						mEngine.getScene().getLayer(8).addEntity(block_map[i][j].spr[k]);					
						block_map[i][j].spr[k].setVisible(false);						
						block_map[i][j].spr[k].setPosition(getCocosX(i*40+20,mFruitRegion[k].getWidth()),getCocosY(j*40+21,mFruitRegion[k].getHeight()));
					}
				}				
				// The cell's current type is the only fruit sprite shown.
				block_map[i][j].spr[block_map[i][j].type].setVisible(true);	
				
				// Overlay sprites live on layer 9, above the fruit on layer 8, and are shown only
				// while the matching flag is set.
				block_map[i][j].spr_star = new Sprite(0,0,mStarRegion);
				mEngine.getScene().getLayer(9).addEntity(block_map[i][j].spr_star);							
				block_map[i][j].spr_star.setVisible(false);						
				block_map[i][j].spr_star.setPosition(getCocosX(i*40+20,mStarRegion.getWidth()),getCocosY(j*40+21,mStarRegion.getHeight()));
				
				block_map[i][j].spr_thunder = new Sprite(0,0,mThunderRegion);
				mEngine.getScene().getLayer(9).addEntity(block_map[i][j].spr_thunder);							
				block_map[i][j].spr_thunder.setVisible(false);						
				block_map[i][j].spr_thunder.setPosition(getCocosX(i*40+20,mThunderRegion.getWidth()),getCocosY(j*40+21,mThunderRegion.getHeight()));
				
				block_map[i][j].spr_bomb = new Sprite(0,0,mBombRegion);
				mEngine.getScene().getLayer(9).addEntity(block_map[i][j].spr_bomb);							
				block_map[i][j].spr_bomb.setVisible(false);						
				block_map[i][j].spr_bomb.setPosition(getCocosX(i*40+20,mBombRegion.getWidth()),getCocosY(j*40+21,mBombRegion.getHeight()));
	
				// One tip sprite per tip level, 0-4. Only spr_tip[tipLevel] is shown while tipOn.
				for(l=0; l<5; l++)
				{
					block_map[i][j].spr_tip[l] = new Sprite(0,0,mTipRegion[l]);
					mEngine.getScene().getLayer(9).addEntity(block_map[i][j].spr_tip[l]);							
					block_map[i][j].spr_tip[l].setVisible(false);						
					block_map[i][j].spr_tip[l].setPosition(getCocosX(i*40+20,mTipRegion[l].getWidth()),getCocosY(j*40+21,mTipRegion[l].getHeight()));
				}
			}
		}
		
		// Effect slots are switched off and their frames created hidden. setNewEffectbomb and
		// setNewElight move them to the target before use.
		for(i=0; i<20; i++)
		{
			effectbomb[i].on = false;
			for(j=0; j<8; j++)
			{				
				effectbomb[i].spr[j] = new Sprite(0,0,mEffectBombRegion[j]);
				mEngine.getScene().getLayer(5).addEntity(effectbomb[i].spr[j]);							
				effectbomb[i].spr[j].setVisible(false);		
			}

			elight[i].on = false;
			for(j=0; j<14; j++)
			{				
				elight[i].spr[j] = new Sprite(0,0,mEffectSBlueRegion[j]);
				mEngine.getScene().getLayer(7).addEntity(elight[i].spr[j]);							
				elight[i].spr[j].setVisible(false);
				elight[i].spr[j].setPosition(getCocosX(i*78+44, mEffectSBlueRegion[j].getWidth()),getCocosY(361,mEffectSBlueRegion[j].getHeight()));
			}
		}
		
		for(i=0; i<2; i++)
		{
			elife[i].on = false;
			
			elife[i].spr = new Sprite(0,0,mHeartRegion);
			mEngine.getScene().getLayer(7).addEntity(elife[i].spr);							
			elife[i].spr.setVisible(false);
		}
		
		// Lightning, blow and star effects share layer 14, above the board and the desks.
		for(i=0; i<5; i++)
		{
			ethunder[i].on = false;			
			
			ethunder[i].spr[0] = new Sprite(0,0,mEffectLightningRegion[0]);
			mEngine.getScene().getLayer(14).addEntity(ethunder[i].spr[0]);							
			ethunder[i].spr[0].setVisible(false);
			
			ethunder[i].spr[1] = new Sprite(0,0,mEffectLightningRegion[1]);
			mEngine.getScene().getLayer(14).addEntity(ethunder[i].spr[1]);							
			ethunder[i].spr[1].setVisible(false);			
		}
		
		for(i=0; i<5; i++)
		{
			estar[i].on = false;			
			
			for(j=0; j<5; j++)
			{
				estar[i].spr[j] = new Sprite(0,0,mEffectStarRegion[j]);
				mEngine.getScene().getLayer(14).addEntity(estar[i].spr[j]);							
				estar[i].spr[j].setVisible(false);
			}
		}
		
		for(i=0; i<5; i++)
		{
			eblow[i].on = false;			
			
			for(j=0; j<5; j++)
			{
				eblow[i].spr[j] = new Sprite(0,0,mEffectBlowRegion[j]);
				mEngine.getScene().getLayer(14).addEntity(eblow[i].spr[j]);							
				eblow[i].spr[j].setVisible(false);
			}
		}
		
		// Each desk gets a door, all 36 guest frames, a dollar, a patience box and bar, seven
		// ingredient icons with counters, 18 ice creams with names, and three ghost tags. All
		// start hidden until the desk state machine shows them.
		for(i=0; i<4; i++)
		{
			desk[i].guestIn = false;
			desk[i].state = ST_DESK_READY;
			
			desk[i].spr_door = new Sprite(0,0, mDoorRegion);
			mEngine.getScene().getLayer(5).addEntity(desk[i].spr_door);	
			desk[i].spr_door.setPosition(getCocosX(i*80+40,mDoorRegion.getWidth()),getCocosY(326,mDoorRegion.getHeight()));
			desk[i].spr_door.setVisible(false);		
			
			for(k=0; k<36; k++)
			{
				desk[i].spr_guest[k] = new Sprite(0,0, mGuestRegion[k]);
				mEngine.getScene().getLayer(4).addEntity(desk[i].spr_guest[k]);	
				desk[i].spr_guest[k].setPosition(getCocosX(i*80+38,mGuestRegion[k].getWidth()),getCocosY(380,mGuestRegion[k].getHeight()));
				desk[i].spr_guest[k].setVisible(false);
			}			
			
			desk[i].spr_dollar = new Sprite(0,0, mDollarRegion);
			mEngine.getScene().getLayer(6).addEntity(desk[i].spr_dollar);
			desk[i].spr_dollar.setPosition(getCocosX(i*80+40,mDollarRegion.getWidth()),getCocosY(321,mDollarRegion.getHeight()));	
			desk[i].spr_dollar.setVisible(false);
			
			desk[i].spr_tbox = new Sprite(0,0, mTBoxRegion);
			mEngine.getScene().getLayer(4).addEntity(desk[i].spr_tbox);	
			desk[i].spr_tbox.setPosition(getCocosX(i*80+72,mTBoxRegion.getWidth()),getCocosY(379,mTBoxRegion.getHeight()));
			desk[i].spr_tbox.setVisible(false);
			// Scaling about the bottom edge (y = region height) makes setScaleY shrink the
			// patience bar down onto its base.
			desk[i].spr_tbox.setScaleCenter(0.5f, mTBoxRegion.getHeight());			
			
			desk[i].spr_tbar = new Sprite(0,0, mTBarRegion);
			mEngine.getScene().getLayer(4).addEntity(desk[i].spr_tbar);	
			desk[i].spr_tbar.setPosition(getCocosX(i*80+72,mTBarRegion.getWidth()),getCocosY(380,mTBarRegion.getHeight()));
			desk[i].spr_tbar.setVisible(false);			
			desk[i].spr_tbar.setScaleCenter(0.5f, mTBarRegion.getHeight());
			
			// Ingredient icons 0-5 are fruit sprites at 40% scale. Slot 6 uses the beggar-order
			// picture at full size.
			for(k=0; k<7; k++)
			{
				if(k==0)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);							
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==1)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);				
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==2)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);				
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==3)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);				
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==4)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);					
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==5)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mFruitRegion[k]);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);					
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mFruitRegion[k].getWidth()),getCocosY(328,mFruitRegion[k].getHeight()));
					desk[i].spr_raw[k].setScale(0.4f);
				}
				else if(k==6)
				{
					desk[i].spr_raw[k] = new Sprite(0,0,mBeggarorderRegion);
					mEngine.getScene().getLayer(6).addEntity(desk[i].spr_raw[k]);					
					desk[i].spr_raw[k].setVisible(false);						
					desk[i].spr_raw[k].setPosition(getCocosX(i*78+24,mBeggarorderRegion.getWidth()),getCocosY(328,mBeggarorderRegion.getHeight()));
				}					
				// A ChangeableText built from a string gets a buffer only as long as that string,
				// so "x99" allows counters of up to three characters.
				desk[i].raw_txt[k] = new ChangeableText(0, 0, mChgFont, "x99");
				desk[i].raw_txt[k].setColor(0, 0, 0);
				mEngine.getScene().getLayer(6).addEntity(desk[i].raw_txt[k]);	
				desk[i].raw_txt[k].setVisible(false);	
				desk[i].raw_txt[k].setPosition(getCocosX(i*80+24,(int)desk[i].raw_txt[k].getWidth()),getCocosY(328,(int)desk[i].raw_txt[k].getHeight()));
			}
			
			for(k=0; k<18; k++)
			{
				desk[i].spr_icecream[k] = new Sprite(0,0, mIcecreamRegion[k]);
				mEngine.getScene().getLayer(6).addEntity(desk[i].spr_icecream[k]);	
				desk[i].spr_icecream[k].setVisible(false);
				desk[i].spr_icecream[k].setPosition(getCocosX(i*80+40,mIcecreamRegion[k].getWidth()),getCocosY(316,mIcecreamRegion[k].getHeight()));
				
				desk[i].spr_icename[k] = new Sprite(0,0, mNameRegion[k]);
				mEngine.getScene().getLayer(6).addEntity(desk[i].spr_icename[k]);	
				desk[i].spr_icename[k].setVisible(false);
				desk[i].spr_icename[k].setPosition(getCocosX(i*80+40,mNameRegion[k].getWidth()),getCocosY(344,mNameRegion[k].getHeight()));
			}
			
			desk[i].spr_ghosttag[0] = new Sprite(0,0, mStarRegion);
			mEngine.getScene().getLayer(6).addEntity(desk[i].spr_ghosttag[0]);
			desk[i].spr_ghosttag[0].setPosition(getCocosX(i*80+40,mStarRegion.getWidth()),getCocosY(326,mStarRegion.getHeight()));	
			desk[i].spr_ghosttag[0].setVisible(false);
			
			desk[i].spr_ghosttag[1] = new Sprite(0,0, mThunderRegion);
			mEngine.getScene().getLayer(6).addEntity(desk[i].spr_ghosttag[1]);
			desk[i].spr_ghosttag[1].setPosition(getCocosX(i*80+40,mThunderRegion.getWidth()),getCocosY(326,mThunderRegion.getHeight()));	
			desk[i].spr_ghosttag[1].setVisible(false);
			
			desk[i].spr_ghosttag[2] = new Sprite(0,0, mBombRegion);
			mEngine.getScene().getLayer(6).addEntity(desk[i].spr_ghosttag[2]);
			desk[i].spr_ghosttag[2].setPosition(getCocosX(i*80+40,mBombRegion.getWidth()),getCocosY(326,mBombRegion.getHeight()));
			desk[i].spr_ghosttag[2].setVisible(false);
		}
		
		
		// Arcade counts up from 0 and has no end by time. Story mode counts down, and the day ends
		// when the clock reaches 0 and every guest has left.
		if(arcadeOn) playTimer = 0;		
		else
		{
			if(record.total_money>=60000) playTimer = 151;
			else playTimer = 131;
		}		
		
        // The two trailing spaces make the buffer two characters longer than the first value.
        String temps = playTimer+"  ";
		timer_txt = new ChangeableText(0, 0, mChgFont, temps);
		timer_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(timer_txt);	
		timer_txt.setPosition(getCocosX(58, (int)timer_txt.getWidth()),getCocosY(418,(int)timer_txt.getHeight()));
        
		record.earn_money = 0;
		// Built with a six-character string so totals of up to six characters fit, then set to the
		// real total.
		earn_txt = new ChangeableText(0, 0, mChgFont, "100000");
		earn_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(earn_txt);
		earn_txt.setText(record.total_money+"");
		earn_txt.setPosition(getCocosX(160, (int)earn_txt.getWidth()), getCocosY(418,(int)earn_txt.getHeight()));
		
		// The goal label is a plain Text, since the goal stays fixed for the day.
		temps = record.goal_money+"";
		if(arcadeOn) temps = "---";
		
		goal_txt = new Text(0, 0, mChgFont, temps);
		goal_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(goal_txt);	
		goal_txt.setPosition(getCocosX(257, (int)goal_txt.getWidth()), getCocosY(418,(int)goal_txt.getHeight()));	
		
		// "10000" sizes the result label for five characters, enough for a total like "9999$".
		res_txt = new ChangeableText(0, 0, mFont, "10000");
		res_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(11).addEntity(res_txt);	
		res_txt.setPosition(getCocosX(197, (int)res_txt.getWidth()), getCocosY(258,(int)res_txt.getHeight()));	
		res_txt.setVisible(false);
		
		for(i=0; i<5; i++)
		{
			msgInfo[i].on = false;
			// Both message texts are sized by this 14-character string, which is longer than any
			// text setNewMessage writes.
			msgInfo[i].mtext[0] = new ChangeableText(0,0,mChgFont,"+ Bonus Money!");
			msgInfo[i].mtext[0].setColor(0,0,0);
			mEngine.getScene().getLayer(15).addEntity(msgInfo[i].mtext[0]);
			msgInfo[i].mtext[0].setVisible(false);
			msgInfo[i].mtext[1] = new ChangeableText(0,0,mChgFont,"+ Bonus Money!");
			msgInfo[i].mtext[1].setColor(1,1,1);
			mEngine.getScene().getLayer(15).addEntity(msgInfo[i].mtext[1]);
			msgInfo[i].mtext[1].setVisible(false);
		}	
		
		spr_gameover = new Sprite(0,0, mGameoverRegion);
		mEngine.getScene().getLayer(14).addEntity(spr_gameover);	
		spr_gameover.setVisible(false);
		gameOver = false;
		
		// The pause tip is placed by its top-left corner. The pause button sits in the top-right
		// corner at (309, 419), where taps pause and unpause.
		spr_pause = new Sprite(1, 118, mPausetipRegion);
		mEngine.getScene().getLayer(14).addEntity(spr_pause);	
		spr_pause.setVisible(false);
		
		spr_pausebtn = new Sprite(0,0,mPausebtnRegion);
		mEngine.getScene().getLayer(8).addEntity(spr_pausebtn);							
		spr_pausebtn.setVisible(false);		
		spr_pausebtn.setPosition(getCocosX(309,mPausebtnRegion.getWidth()),getCocosY(419,mPausebtnRegion.getHeight()));
		pauseOn = false;
		
		spr_reachgoal = new Sprite(0,0,mReachedtodayRegion);
		mEngine.getScene().getLayer(14).addEntity(spr_reachgoal);							
		spr_reachgoal.setVisible(false);		
		spr_reachgoal.setPosition(getCocosX(160,mReachedtodayRegion.getWidth()),getCocosY(240,mReachedtodayRegion.getHeight()));
		
		missionCompTimer = 0;
		
		spr_pickupcash = new Sprite(0,0,mPickupcashRegion);
		mEngine.getScene().getLayer(14).addEntity(spr_pickupcash);							
		spr_pickupcash.setVisible(false);		
		spr_pickupcash.setPosition(getCocosX(160,mPickupcashRegion.getWidth()),getCocosY(240,mPickupcashRegion.getHeight()));
		
		// Tutorial sprites exist only when tutorialOn. RemoveGameplayRes checks the same flag
		// before removing them.
		if(tutorialOn)
		{
			spr_tutorcl = new Sprite(0,0,mTutorCircleRegion);
			mEngine.getScene().getLayer(10).addEntity(spr_tutorcl);							
			spr_tutorcl.setVisible(false);
			
			spr_tutorarrow = new Sprite(0,0,mArrowRegion);
			mEngine.getScene().getLayer(10).addEntity(spr_tutorarrow);							
			spr_tutorarrow.setVisible(false);
			
			for(i=0; i<8; i++)
			{
				spr_tutortxt[i] = new Sprite(0,0,mTutorRegion[i]);
				mEngine.getScene().getLayer(11).addEntity(spr_tutortxt[i]);							
				spr_tutortxt[i].setVisible(false);
			}	
			
			tutorPause = false;
		}
		
		// Every animation flag starts clear, so the first tick sees an idle board that accepts
		// selection.
		gameClear = false;
		
		upgradeOn = false;		
        selOn = false;
        BlockBreakingOn = false;
        blockRegenOn = false;
        restoreMoveOn = false;
        changeMoveOn = false;
        dropdownOn = false;
        missionComp = false;
		
		gameTimer = 0;
		
		// The day music starts here, and onPause, the pause button and the day end pause it.
		if(config.soundOn) mBGM.play();

		// Ticks may run GameplayStep from here on.
		onLoadingRes = false;
	}

	
	
/**
 * Detaches every sprite LoadGameplayRes created, each from the same layer, and nulls the
 * references. The pooled objects stay for the next day. Tutorial sprites are removed only when
 * tutorialOn, so that flag must be unchanged since loading.
 */
public void RemoveGameplayRes()
{
//Dispose 
	int i, j, k;

	// remove spr.
	mEngine.getScene().getLayer(0).removeEntity(spr_scene);
	spr_scene = null;
	
	mEngine.getScene().getLayer(5).removeEntity(spr_slideui);
	spr_slideui = null;
	
	mEngine.getScene().getLayer(6).removeEntity(spr_slidebtn);
	spr_slidebtn = null;
	
	for (i=0; i<MAX_HEART; i++) {
		mEngine.getScene().getLayer(6).removeEntity(spr_heart[i]);
		spr_heart[i] = null;		
	}
	
	mEngine.getScene().getLayer(10).removeEntity(spr_respan);
	spr_respan = null;	
	
	mEngine.getScene().getLayer(11).removeEntity(spr_resft[0]);
	spr_resft[0] = null;
	mEngine.getScene().getLayer(11).removeEntity(spr_resft[1]);
	spr_resft[1] = null;
	
	// remove block 
	for (i=0; i<8; i++) {
		// Every cell drops all seven fruit sprites, three overlays and five tip sprites, matching
		// the set built for it.
		for (j=0; j<7; j++) {
			for(k=0; k<7; k++){
				mEngine.getScene().getLayer(8).removeEntity(block_map[i][j].spr[k]);
				block_map[i][j].spr[k] = null;
			}
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_star);
			block_map[i][j].spr_star = null;
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_thunder);			
			block_map[i][j].spr_thunder = null;
			
			mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_bomb);
			block_map[i][j].spr_bomb = null;
			
			for(k=0; k<5; k++){
				mEngine.getScene().getLayer(9).removeEntity(block_map[i][j].spr_tip[k]);
				block_map[i][j].spr_tip[k] = null;
			}			
		}
	}	
	
	// clear effect
	for (i=0; i<20; i++) {
		for (j=0; j<8; j++) {
			mEngine.getScene().getLayer(5).removeEntity(effectbomb[i].spr[j]);
			effectbomb[i].spr[j] = null;			
		}
		for (j=0; j<14; j++) {
			mEngine.getScene().getLayer(7).removeEntity(elight[i].spr[j]);
			elight[i].spr[j] = null;			
		}
	}	
	for (i=0; i<2; i++) {
		mEngine.getScene().getLayer(7).removeEntity(elife[i].spr);
		elife[i].spr = null;			
		
	}
	
	// Running effects are switched off so the next day starts with free pools. effectbomb, elight
	// and elife are switched off in LoadGameplayRes instead.
	for (i=0; i<5; i++) {
		ethunder[i].on = false;
		mEngine.getScene().getLayer(14).removeEntity(ethunder[i].spr[0]);
		ethunder[i].spr[0] = null;
		mEngine.getScene().getLayer(14).removeEntity(ethunder[i].spr[1]);
		ethunder[i].spr[1] = null;
	}
	
	for (i=0; i<5; i++) {
		estar[i].on = false;
		for (j=0; j<5; j++) {
			mEngine.getScene().getLayer(14).removeEntity(estar[i].spr[j]);
			estar[i].spr[j] = null;
		}
	}	
	
	for (i=0; i<5; i++) {
		eblow[i].on = false;
		for (j=0; j<5; j++) {
			mEngine.getScene().getLayer(14).removeEntity(eblow[i].spr[j]);
			eblow[i].spr[j] = null;
		}
	}	
	// clear desk
	for (i=0; i<4; i++) {
		mEngine.getScene().getLayer(5).removeEntity(desk[i].spr_door);
		desk[i].spr_door = null;
		
		for (j=0; j<36; j++) {
			mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_guest[j]);
			desk[i].spr_guest[j] = null;		
		}
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_dollar);
		desk[i].spr_dollar = null;
		
		mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_tbox);
		desk[i].spr_tbox = null;
		
		mEngine.getScene().getLayer(4).removeEntity(desk[i].spr_tbar);
		desk[i].spr_tbar = null;		
		
		for (j=0; j<7; j++) {
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_raw[j]);
			desk[i].spr_raw[j] = null;
			
			mEngine.getScene().getLayer(6).removeEntity(desk[i].raw_txt[j]);
			desk[i].raw_txt[j] = null;
		}
		for(j=0; j<18; j++){
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_icecream[j]);
			desk[i].spr_icecream[j] = null;
			mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_icename[j]);
			desk[i].spr_icename[j] = null;				
		}
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[0]);
		desk[i].spr_ghosttag[0] = null;
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[1]);
		desk[i].spr_ghosttag[1] = null;
		
		mEngine.getScene().getLayer(6).removeEntity(desk[i].spr_ghosttag[2]);
		desk[i].spr_ghosttag[2] = null;
	}
	// clear texts

	mEngine.getScene().getLayer(10).removeEntity(timer_txt);
	timer_txt = null;
	mEngine.getScene().getLayer(10).removeEntity(earn_txt);
	earn_txt = null;			
	mEngine.getScene().getLayer(10).removeEntity(goal_txt);		
	goal_txt = null;
	mEngine.getScene().getLayer(11).removeEntity(res_txt);
	res_txt = null;	
	// clear msg
	for (i=0; i<5; i++) {
		mEngine.getScene().getLayer(15).removeEntity(msgInfo[i].mtext[0]);
		msgInfo[i].mtext[0] = null;
		mEngine.getScene().getLayer(15).removeEntity(msgInfo[i].mtext[1]);
		msgInfo[i].mtext[1] = null;
	}
	
	mEngine.getScene().getLayer(14).removeEntity(spr_gameover);
	spr_gameover = null;
	
	mEngine.getScene().getLayer(14).removeEntity(spr_pause);
	spr_pause = null;
	
	mEngine.getScene().getLayer(8).removeEntity(spr_pausebtn);
	spr_pausebtn = null;	
	
	mEngine.getScene().getLayer(14).removeEntity(spr_reachgoal);
	spr_reachgoal = null;
	
	mEngine.getScene().getLayer(14).removeEntity(spr_pickupcash);		
	spr_pickupcash = null;
	
	// Must match the condition in LoadGameplayRes, because these references are null outside the
	// tutorial.
	if(tutorialOn){
		mEngine.getScene().getLayer(10).removeEntity(spr_tutorcl);
		spr_tutorcl = null;
		mEngine.getScene().getLayer(10).removeEntity(spr_tutorarrow);
		spr_tutorarrow = null;
		for(i=0; i<8; i++){	
			mEngine.getScene().getLayer(11).removeEntity(spr_tutortxt[i]);
			spr_tutortxt[i] = null;
		}
	}
	// Asks the VM to reclaim the many dropped sprites before the next screen is built.
	System.gc();
}


/**
 * Returns a uniform int from 0 to r-1, because MathUtils.random includes both bounds. For example,
 * RAND(6) gives 0-5.
 */
public int RAND(int r)
{
	return MathUtils.random(0, r-1);
}


/**
 * Turns a center x into the left edge of a sprite of width wd. For example, getCocosX(160, 34) =
 * 143.
 */
public int getCocosX(int x, int wd){
	return x - wd/2;
}


/**
 * Turns a bottom-up center y into AndEngine's top-down top edge for height hd. For example,
 * getCocosY(400, 14) = 480 - 400 - 7 = 73.
 */
public int getCocosY(int y, int hd){
	return 480 - y - hd/2;
}


/**
 * Starts a floating message in the first free slot of five; if all are busy, the message is
 * dropped. x moves 20 px left and y is flipped to screen space, and GameplayStep raises the text
 * one pixel per tick for 45 ticks. An unknown type still takes a slot but shows nothing.
 */
public void setNewMessage(int mtype, int x, int y, int pt){	
	
	for (int i=0; i<5; i++) {
		if (msgInfo[i].on == true) continue;
		msgInfo[i].on = true;
		msgInfo[i].x = x - 20;
		msgInfo[i].y = 480 - y;
		msgInfo[i].timer = 45;
		switch (mtype) {
			case MSG_EARNMONEY:
				// pt is written as whole dollars with ".00" appended. For example, pt 5 gives
				// "+$5.00".
				String temps = "+$"+pt+".00"; 
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				// Both texts get the same string. mtext[0] stays black as the shadow, and mtext[1]
				// takes the color: white for gains, red for losses, blue for bonuses.
				msgInfo[i].mtext[1].setColor(1, 1, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);
				break;
			case MSG_LOSSMONEY:
				temps = "-$"+pt+".00"; 
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(1, 0, 0);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);
				break;
			case MSG_GETLIFE:
				temps = "Bonus Life!";
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(0.25f, 0.25f, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);				
				break;
			case MSG_GETMONEY:
				temps = "Bonus Money!";
				msgInfo[i].mtext[0].setText(temps);
				msgInfo[i].mtext[1].setText(temps);
				msgInfo[i].mtext[1].setColor(0.25f, 0.25f, 1);
				msgInfo[i].mtext[0].setVisible(true);
				msgInfo[i].mtext[1].setVisible(true);				
				break;
			default:
				break;
		}
		break;
	}
}


/**
 * Swaps all the logical state of two cells (type, state, tip level and the five special flags) and
 * then redraws both at their own grid centers. This ends a swap or restore animation, so sprites
 * moved during the slide snap back to the grid here.
 */
public void switchBlk(int x1, int y1, int x2, int y2){
	int tmp1 = block_map[x1][y1].type;
	int tmpst = block_map[x1][y1].state;
	int tmptip = block_map[x1][y1].tipLevel;
	boolean on1 = block_map[x1][y1].starOn;
	boolean on2 = block_map[x1][y1].thunderOn;
	boolean on3 = block_map[x1][y1].tipOn;
	boolean on4 = block_map[x1][y1].changeOn;
	boolean on5 = block_map[x1][y1].bombOn;
	
	block_map[x1][y1].type = block_map[x2][y2].type;
	block_map[x2][y2].type = tmp1;
	
	block_map[x1][y1].state = block_map[x2][y2].state;
	block_map[x2][y2].state = tmpst;
	
	block_map[x1][y1].tipLevel = block_map[x2][y2].tipLevel;
	block_map[x2][y2].tipLevel = tmptip;

	block_map[x1][y1].starOn = block_map[x2][y2].starOn;
	block_map[x1][y1].thunderOn = block_map[x2][y2].thunderOn;
	block_map[x1][y1].tipOn = block_map[x2][y2].tipOn;
	block_map[x1][y1].changeOn = block_map[x2][y2].changeOn;
	block_map[x1][y1].bombOn = block_map[x2][y2].bombOn;
	
	block_map[x2][y2].starOn = on1;
	block_map[x2][y2].thunderOn = on2;
	block_map[x2][y2].tipOn = on3;
	block_map[x2][y2].changeOn = on4;
	block_map[x2][y2].bombOn = on5;
	
	
	int i;
	// All seven fruit sprites of both cells are hidden first, because after the swap each cell may
	// show a different type.
	for(i=0; i<7;i++){
		block_map[x1][y1].spr[i].setVisible(false);
		block_map[x2][y2].spr[i].setVisible(false);
	}
	//block1
	block_map[x1][y1].spr[block_map[x1][y1].type].setVisible(true);
	block_map[x1][y1].spr[block_map[x1][y1].type].setPosition(
			getCocosX(x1*40+20, mFruitRegion[block_map[x1][y1].type].getWidth()), 
			getCocosY(y1*40+21, mFruitRegion[block_map[x1][y1].type].getHeight()));			

	if(block_map[x1][y1].starOn){
		block_map[x1][y1].spr_star.setVisible(true);			
	}else{
		block_map[x1][y1].spr_star.setVisible(false);
	}
	block_map[x1][y1].spr_star.setPosition(
			getCocosX(x1*40+20, mStarRegion.getWidth()), 
			getCocosY(y1*40+21, mStarRegion.getHeight()));

	if(block_map[x1][y1].thunderOn){
		block_map[x1][y1].spr_thunder.setVisible(true);			
	}else{
		block_map[x1][y1].spr_thunder.setVisible(false);
	}
	block_map[x1][y1].spr_thunder.setPosition(
			getCocosX(x1*40+20, mThunderRegion.getWidth()), 
			getCocosY(y1*40+21, mThunderRegion.getHeight()));
	
	if(block_map[x1][y1].bombOn){
		block_map[x1][y1].spr_bomb.setVisible(true);			
	}else{
		block_map[x1][y1].spr_bomb.setVisible(false);
	}
	block_map[x1][y1].spr_bomb.setPosition(
			getCocosX(x1*40+20, mBombRegion.getWidth()), 
			getCocosY(y1*40+21, mBombRegion.getHeight()));
	
	// Every tip sprite is hidden first, then only the one for the current tipLevel is shown.
	for(i=0; i<5; i++){
		block_map[x1][y1].spr_tip[i].setVisible(false);
	}
	if(block_map[x1][y1].tipOn){
		block_map[x1][y1].spr_tip[block_map[x1][y1].tipLevel].setVisible(true);		
		block_map[x1][y1].spr_tip[block_map[x1][y1].tipLevel].setPosition(
				getCocosX(x1*40+20, mTipRegion[0].getWidth()),
				getCocosY(y1*40+21, mTipRegion[0].getHeight()));
	}
	
	//block2
	block_map[x2][y2].spr[block_map[x2][y2].type].setVisible(true);
	block_map[x2][y2].spr[block_map[x2][y2].type].setPosition(
			getCocosX(x2*40+20, mFruitRegion[block_map[x2][y2].type].getWidth()), 
			getCocosY(y2*40+21, mFruitRegion[block_map[x2][y2].type].getHeight()));		

	if(block_map[x2][y2].starOn){
		block_map[x2][y2].spr_star.setVisible(true);
	}else{
		block_map[x2][y2].spr_star.setVisible(false);
	}
	block_map[x2][y2].spr_star.setPosition(
			getCocosX(x2*40+20, mStarRegion.getWidth()), 
			getCocosY(y2*40+21, mStarRegion.getHeight()));

	if(block_map[x2][y2].thunderOn){
		block_map[x2][y2].spr_thunder.setVisible(true);
	}else{
		block_map[x2][y2].spr_thunder.setVisible(false);
	}
	block_map[x2][y2].spr_thunder.setPosition(
			getCocosX(x2*40+20, mThunderRegion.getWidth()), 
			getCocosY(y2*40+21, mThunderRegion.getHeight()));
	
	if(block_map[x2][y2].bombOn){
		block_map[x2][y2].spr_bomb.setVisible(true);			
	}else{
		block_map[x2][y2].spr_bomb.setVisible(false);
	}
	block_map[x2][y2].spr_bomb.setPosition(
			getCocosX(x2*40+20, mBombRegion.getWidth()), 
			getCocosY(y2*40+21, mBombRegion.getHeight()));
	
	for(i=0; i<5; i++){
		block_map[x2][y2].spr_tip[i].setVisible(false);
	}
	if(block_map[x2][y2].tipOn){
		block_map[x2][y2].spr_tip[block_map[x2][y2].tipLevel].setVisible(true);
		block_map[x2][y2].spr_tip[block_map[x2][y2].tipLevel].setPosition(
				getCocosX(x2*40+20, mTipRegion[0].getWidth()), 
				getCocosY(y2*40+21, mTipRegion[0].getHeight()));
	}	
}


/**
 * Recursively counts the cells to the right that continue the run of (x,y)'s type, adding them to
 * sameBlockCount, which the caller zeroes. Every cell must be on and not fossil. For types A A A B
 * starting at x=2, the call from x=2 adds 2.
 */
public void getSameRight(int x, int y){
	if(x<7 && block_map[x+1][y].on && (block_map[x][y].type == block_map[x+1][y].type) &&
			block_map[x+1][y].state != ST_BLOCK_FOSSIL && block_map[x][y].state != ST_BLOCK_FOSSIL){
		sameBlockCount++;
		getSameRight(x+1, y);
	}
}


/**
 * Same as getSameRight along rising row numbers, which is upward on screen. y < 6 keeps y+1 on the
 * board.
 */
public void getSameDown(int x, int y){
	if(y<6 && block_map[x][y+1].on && (block_map[x][y].type == block_map[x][y+1].type) &&
			block_map[x][y+1].state != ST_BLOCK_FOSSIL && block_map[x][y].state != ST_BLOCK_FOSSIL){
		sameBlockCount++;
		getSameDown(x, y+1);
	}	
}


/**
 * Same counting along the diagonal toward higher column and row. Both bounds are checked before
 * the neighbor is read.
 */
public void getSameRightDown(int x, int y){
	if(x<7 && y<6 && block_map[x+1][y+1].on && (block_map[x][y].type == block_map[x+1][y+1].type) &&
			block_map[x+1][y+1].state != ST_BLOCK_FOSSIL && block_map[x][y].state != ST_BLOCK_FOSSIL){
		sameBlockCount++;
		getSameRightDown(x+1, y+1);
	}	
}


/**
 * Same counting along the diagonal toward higher column and lower row. y > 0 keeps y-1 on the
 * board.
 */
public void getSameRightUp(int x, int y){
	if(x<7 && y>0 && block_map[x+1][y-1].on && (block_map[x][y].type == block_map[x+1][y-1].type) &&
			block_map[x+1][y-1].state != ST_BLOCK_FOSSIL && block_map[x][y].state != ST_BLOCK_FOSSIL){
		sameBlockCount++;
		getSameRightUp(x+1, y-1);
	}	
}


	// ===========================================================
	// Methods
	// ===========================================================

	public void beggarEatDrops(int x, int y) {
		// Redirects a block that would fly off the board to the first beggar desk still ordering,
		// if there is one, and counts the block against that beggar's rawneeded[6]. At zero the
		// beggar gets the done sound and leaves through ST_DESK_BEGGAROUT after 30 ticks. With no
		// beggar, the block keeps its fly-off path.
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn && desk[i].state == ST_DESK_ORDER && (desk[i].guestType == GUEST_BEGGAR)) {

				block_map[x][y].sx = x * 40 + 20;
				block_map[x][y].sy = y * 40 + 21;

				block_map[x][y].desx = i * 80 + 44;
				block_map[x][y].desy = 314;

				// spdmul is 4-13, and the divisor 15*(spdmul+1) is chosen so that 15 steps at
				// spdmul times the speed plus 15 steps at the base speed cover the exact distance
				// to the desk.
				block_map[x][y].spdmul = RAND(10) + 4;
				block_map[x][y].spdx = ((block_map[x][y].desx - block_map[x][y].sx) / ((block_map[x][y].spdmul * 15) + 15));
				block_map[x][y].spdy = ((block_map[x][y].desy - block_map[x][y].sy) / ((block_map[x][y].spdmul * 15) + 15));

				boolean chk = true;

				if (desk[i].rawneeded[6] > 0) {
					desk[i].rawneeded[6]--;
					if (desk[i].rawneeded[6] == 0) {
						// set invisible
						desk[i].raw_txt[6].setVisible(false);
						desk[i].spr_raw[6].setVisible(false);
					} else {
						desk[i].raw_txt[6].setText("x" + desk[i].rawneeded[6]);
					}
				}

				// Only this desk is checked and fed; the break after it stops the loop at the
				// first beggar found.
				if (desk[i].rawneeded[6] > 0) {
					chk = false;
				}

				if (chk) {
					if (config.soundOn) {
						mIcedone.play();
					}
					desk[i].spr_raw[6].setVisible(false);
					desk[i].raw_txt[6].setVisible(false);
					desk[i].state = ST_DESK_BEGGAROUT;
					desk[i].stateTimer = 30;
				}
				break;
			}
		}
	}


	/**
	 * Assigns one broken block of type tp to a desk and returns the desk index, or -1 when no desk
	 * takes it, which is always the case for BLK_STONE. Desks are tried in order of least patience
	 * left. A desk takes the block only when it is in ST_DESK_ORDER and its pending rawcount for
	 * tp is still below rawneeded. processRawsNeeded applies the pending count later.
	 */
	public int processRawsCount(int tp) {
		int res = -1;
		int[] ordi = { 0, 1, 2, 3 };
		int tmp;
		if (tp == BLK_STONE) {
			return res;
		}

		// Sorts the desk indices by waitTimer, smallest first. For example, timers {5, 2, 8, 2}
		// give the order 1, 3, 0, 2.
		for (int i = 0; i < 3; i++) {
			for (int j = i; j < 4; j++) {
				if (desk[ordi[i]].waitTimer > desk[ordi[j]].waitTimer) {
					tmp = ordi[i];
					ordi[i] = ordi[j];
					ordi[j] = tmp;
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			if (desk[ordi[i]].guestIn && desk[ordi[i]].state == ST_DESK_ORDER) {
				if (desk[ordi[i]].rawcount[tp] < desk[ordi[i]].rawneeded[tp]) {

					desk[ordi[i]].rawcount[tp]++;
					res = ordi[i];
					break;
				}
			}
		}
		return res;
	}


	/**
	 * Runs when a break animation ends. For each ordering desk except ghosts, it moves the pending
	 * rawcount into rawneeded and updates the xN labels. When every need is zero, it marks the
	 * order done, shows the ice cream, and in the tutorial moves step 5 to step 6.
	 */
	public void processRawsNeeded() {
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn && desk[i].state == ST_DESK_ORDER) {

				if (desk[i].guestType == GUEST_GHOST) {
					continue;
				}

				boolean chk = true;
				for (int k = 0; k < 7; k++) {
					// For example, a need of 3 with 2 pending leaves 1, and the label reads "x1".
					// A need that reaches 0 hides its icon and label.
					if (desk[i].rawcount[k] > 0) {
						desk[i].rawneeded[k] -= desk[i].rawcount[k];
						desk[i].rawcount[k] = 0;

						if (desk[i].rawneeded[k] == 0) {
							// set invisible
							desk[i].raw_txt[k].setVisible(false);
							desk[i].spr_raw[k].setVisible(false);
						} else {
							desk[i].raw_txt[k].setText("x" + desk[i].rawneeded[k]);
						}
					}

					// A beggar desk never completes here while rawneeded[6] is above zero;
					// beggarEatDrops counts that need down instead.
					if (desk[i].rawneeded[k] > 0) {
						chk = false;
					}
				}
				if (chk) {
					if (config.soundOn) {
						mIcedone.play();
					}
					desk[i].state = ST_DESK_ICECREAMDONE;
					desk[i].stateTimer = 30;

					for (int k = 0; k < 7; k++) {
						desk[i].spr_raw[k].setVisible(false);
						desk[i].raw_txt[k].setVisible(false);
					}
					// Ghosts and beggars have orderType -1, so no ice-cream sprite is shown for
					// them.
					if (desk[i].orderType >= 0) {
						desk[i].spr_icecream[desk[i].orderType].setVisible(true);
					}

					if ((tutorialOn) && (tutorTurn == 5)) {
						tutorTurn = 6;

						spr_tutorcl.setPosition(getCocosX(44, mTutorCircleRegion.getWidth()),
								getCocosY(317, mTutorCircleRegion.getHeight()));
						spr_tutortxt[4].setVisible(false);
						spr_tutortxt[5].setVisible(true);
						spr_tutortxt[5].setPosition(getCocosX(113, mTutorRegion[5].getWidth()),
								getCocosY(282, mTutorRegion[5].getHeight()));
						spr_tutorarrow.setVisible(false);
					}
				}
			}
		}
	}


	/**
	 * Star effect. It breaks every cell of type tp that is on, routes each newly broken cell to a
	 * desk or onto the fly-off path, and fires any thunder, bomb or tip it carries. At the end it
	 * removes ghosts that are weak to the star.
	 */
	public void sameblockKills(int tp) {
		soundStar = true;
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 8; i++) {
				if (block_map[i][j].on) {
					if (block_map[i][j].type == tp) {

						// A cell that is already breaking keeps its first route, so it is never
						// counted toward a desk twice.
						if (block_map[i][j].state != ST_BLOCK_BREAK) {

							int targetDesk = processRawsCount(block_map[i][j].type);
							if (targetDesk < 0) {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = 0;
								block_map[i][j].desy = 0;

								block_map[i][j].spdx = (float) (RAND(40) - 20) / 10;
								block_map[i][j].spdy = -13 + RAND(5);
								beggarEatDrops(i, j);

							} else {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = targetDesk * 80 + 44;
								block_map[i][j].desy = 314;

								block_map[i][j].spdmul = RAND(10) + 4;
								block_map[i][j].spdx = (block_map[i][j].desx - block_map[i][j].sx) / ((block_map[i][j].spdmul * 15) + 15);
								block_map[i][j].spdy = (block_map[i][j].desy - block_map[i][j].sy) / ((block_map[i][j].spdmul * 15) + 15);
							}
						}

						block_map[i][j].state = ST_BLOCK_BREAK;

						// Each special clears its flag before its effect runs, so chained calls
						// cannot fire the same special again, and the recursion ends.
						if (block_map[i][j].starOn) {
							block_map[i][j].starOn = false;
							block_map[i][j].spr_star.setVisible(false);
							setNewEStar(i * 40 + 20, j * 40 + 21);
						}
						if (block_map[i][j].thunderOn) {
							setNewEThunder(i * 40 + 20, j * 40 + 21);
							crossKills(i, j);
						}

						if (block_map[i][j].bombOn) {
							setNewEBlow(i * 40 + 20, j * 40 + 21);
							bombKills(i, j);
						}

						if (block_map[i][j].tipOn) {
							block_map[i][j].tipOn = false;
							block_map[i][j].spr_tip[block_map[i][j].tipLevel].setVisible(false);
							// earn money
							soundTip = true;
							// Tip levels 0-4 pay 2, 5, 10, 20 and 30. The bonus goes to both the
							// day's earnings and the run total.
							int bns = 0;
							if (block_map[i][j].tipLevel == 0) {
								bns = 2;
							} else if (block_map[i][j].tipLevel == 1) {
								bns = 5;
							} else if (block_map[i][j].tipLevel == 2) {
								bns = 10;
							} else if (block_map[i][j].tipLevel == 3) {
								bns = 20;
							} else if (block_map[i][j].tipLevel == 4) {
								bns = 30;
							}
							record.earn_money += bns;
							record.total_money += bns;
							setNewMessage(MSG_EARNMONEY, i * 40 + 20, j * 40 + 21, bns);
						}

						// Raising the breaking sprite's z lets it draw over the other fruit while
						// it flies; the caller re-sorts layer 8.
						block_map[i][j].spr[block_map[i][j].type].setZIndex(1);

						setNewEffectbomb(i * 40 + 20, j * 40 + 21);

					}
				}
			}
		}
		ghostOut(GHOST_STAR);
	}


	/**
	 * Thunder effect. It breaks every cell in column x and then every cell in row y, with the same
	 * routing and chaining as sameblockKills, and then removes thunder-weak ghosts. Its own flag
	 * is cleared first, so the pass over (x,y) does not fire it again.
	 */
	public void crossKills(int x, int y) {
		soundLightning = true;
		block_map[x][y].thunderOn = false;
		block_map[x][y].spr_thunder.setVisible(false);

		for (int j = 0; j < 7; j++) {
			if (block_map[x][j].on) {
				if (block_map[x][j].state != ST_BLOCK_BREAK) {
					int targetDesk = processRawsCount(block_map[x][j].type);
					if (targetDesk < 0) {
						block_map[x][j].sx = x * 40 + 20;
						block_map[x][j].sy = j * 40 + 21;

						block_map[x][j].desx = 0;
						block_map[x][j].desy = 0;

						block_map[x][j].spdx = (float) (RAND(40) - 20) / 10;
						block_map[x][j].spdy = RAND(5) + -13;
						// Unlike sameblockKills, this path never offers stone blocks to a beggar.
						if (block_map[x][j].type != BLK_STONE) {
							beggarEatDrops(x, j);
						}
					} else {
						block_map[x][j].sx = x * 40 + 20;
						block_map[x][j].sy = j * 40 + 21;

						block_map[x][j].desx = targetDesk * 80 + 44;
						block_map[x][j].desy = 314;

						block_map[x][j].spdmul = RAND(10) + 4;
						block_map[x][j].spdx = (block_map[x][j].desx - block_map[x][j].sx) / ((block_map[x][j].spdmul * 15) + 15);
						block_map[x][j].spdy = (block_map[x][j].desy - block_map[x][j].sy) / ((block_map[x][j].spdmul * 15) + 15);
					}
				}

				block_map[x][j].state = ST_BLOCK_BREAK;

				if (block_map[x][j].starOn) {
					block_map[x][j].starOn = false;
					block_map[x][j].spr_star.setVisible(false);
					setNewEStar(x * 40 + 20, j * 40 + 21);
					// A star reached by the bolt breaks every cell of its type, which can start
					// further chains.
					sameblockKills(block_map[x][j].type);
				}
				if (block_map[x][j].thunderOn) {
					setNewEThunder(x * 40 + 20, j * 40 + 21);
					crossKills(x, j);
				}

				if (block_map[x][j].bombOn) {
					setNewEBlow(x * 40 + 20, j * 40 + 21);
					bombKills(x, j);
				}
				if (block_map[x][j].tipOn) {
					block_map[x][j].tipOn = false;
					block_map[x][j].spr_tip[block_map[x][j].tipLevel].setVisible(false);
					// earn money
					soundTip = true;
					int bns = 0;
					if (block_map[x][j].tipLevel == 0) {
						bns = 2;
					} else if (block_map[x][j].tipLevel == 1) {
						bns = 5;
					} else if (block_map[x][j].tipLevel == 2) {
						bns = 10;
					} else if (block_map[x][j].tipLevel == 3) {
						bns = 20;
					} else if (block_map[x][j].tipLevel == 4) {
						bns = 30;
					}
					record.earn_money += bns;
					record.total_money += bns;
					setNewMessage(MSG_EARNMONEY, x * 40 + 20, j * 40 + 21, bns);
				}

				block_map[x][j].spr[block_map[x][j].type].setZIndex(1);
				setNewEffectbomb(x * 40 + 20, j * 40 + 21);
			}
		}

		// Second pass over the row. The cell at (x,y) is already breaking, so it is not routed
		// again.
		for (int i = 0; i < 8; i++) {
			if (block_map[i][y].on) {
				if (block_map[i][y].state != ST_BLOCK_BREAK) {
					int targetDesk = processRawsCount(block_map[i][y].type);
					if (targetDesk < 0) {
						block_map[i][y].sx = i * 40 + 20;
						block_map[i][y].sy = y * 40 + 21;

						block_map[i][y].desx = 0;
						block_map[i][y].desy = 0;

						block_map[i][y].spdx = (float) (RAND(40) - 20) / 10;
						block_map[i][y].spdy = RAND(5) + -13;

						if (block_map[i][y].type != BLK_STONE) {
							beggarEatDrops(i, y);
						}
					} else {
						block_map[i][y].sx = i * 40 + 20;
						block_map[i][y].sy = y * 40 + 21;

						block_map[i][y].desx = targetDesk * 80 + 44;
						block_map[i][y].desy = 314;

						block_map[i][y].spdmul = RAND(10) + 4;
						block_map[i][y].spdx = (block_map[i][y].desx - block_map[i][y].sx) / ((block_map[i][y].spdmul * 15) + 15);
						block_map[i][y].spdy = (block_map[i][y].desy - block_map[i][y].sy) / ((block_map[i][y].spdmul * 15) + 15);
					}
				}

				block_map[i][y].state = ST_BLOCK_BREAK;

				if (block_map[i][y].starOn) {
					block_map[i][y].starOn = false;
					block_map[i][y].spr_star.setVisible(false);
					setNewEStar(i * 40 + 20, y * 40 + 21);

					sameblockKills(block_map[i][y].type);
				}
				if (block_map[i][y].thunderOn) {
					setNewEThunder(i * 40 + 20, y * 40 + 21);
					crossKills(i, y);

				}

				if (block_map[i][y].bombOn) {
					setNewEBlow(i * 40 + 20, y * 40 + 21);
					bombKills(i, y);
				}
				if (block_map[i][y].tipOn) {
					block_map[i][y].tipOn = false;
					block_map[i][y].spr_tip[block_map[i][y].tipLevel].setVisible(false);
					// earn money
					soundTip = true;
					int bns = 0;
					if (block_map[i][y].tipLevel == 0) {
						bns = 2;
					} else if (block_map[i][y].tipLevel == 1) {
						bns = 5;
					} else if (block_map[i][y].tipLevel == 2) {
						bns = 10;
					} else if (block_map[i][y].tipLevel == 3) {
						bns = 20;
					} else if (block_map[i][y].tipLevel == 4) {
						bns = 30;
					}
					record.earn_money += bns;
					record.total_money += bns;
					setNewMessage(MSG_EARNMONEY, i * 40 + 20, y * 40 + 21, bns);
				}

				block_map[i][y].spr[block_map[i][y].type].setZIndex(1);

				setNewEffectbomb(i * 40 + 20, y * 40 + 21);
			}
		}
		ghostOut(GHOST_THUNDER);
	}


	/**
	 * Bomb effect. It breaks the 3x3 square around (x,y), clipped to the board, with the same
	 * routing and chaining. For example, a bomb at (0,0) hits only (0,0), (0,1), (1,0) and (1,1).
	 */
	public void bombKills(int x, int y) {
		soundBomb = true;
		block_map[x][y].bombOn = false;
		block_map[x][y].spr_bomb.setVisible(false);

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 7; j++) {
				// The whole board is scanned, and only cells within one step of (x,y) on both axes
				// pass, which clips the square at the edges.
				if ((i >= (x - 1)) && (i <= (x + 1)) && (j >= (y - 1)) && (j <= (y + 1))) {
					if (block_map[i][j].on) {
						if (block_map[i][j].state != ST_BLOCK_BREAK) {

							int targetDesk = processRawsCount(block_map[i][j].type);
							if (targetDesk < 0) {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = 0;
								block_map[i][j].desy = 0;

								block_map[i][j].spdx = (float) (RAND(40) - 20) / 10;
								block_map[i][j].spdy = -13 + RAND(5);
								if (block_map[i][j].type != BLK_STONE) {
									beggarEatDrops(i, j);
								}
							} else {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = targetDesk * 80 + 44;
								block_map[i][j].desy = 314;

								block_map[i][j].spdmul = RAND(10) + 4;
								block_map[i][j].spdx = ((block_map[i][j].desx - block_map[i][j].sx) / ((block_map[i][j].spdmul * 15) + 15));
								block_map[i][j].spdy = ((block_map[i][j].desy - block_map[i][j].sy) / ((block_map[i][j].spdmul * 15) + 15));
							}
						}

						block_map[i][j].state = ST_BLOCK_BREAK;

						if (block_map[i][j].starOn) {
							block_map[i][j].starOn = false;
							block_map[i][j].spr_star.setVisible(false);
							setNewEStar(i * 40 + 20, j * 40 + 21);
							sameblockKills(block_map[i][j].type);
						}
						if (block_map[i][j].thunderOn) {
							setNewEThunder(i * 40 + 20, j * 40 + 21);
							crossKills(i, j);
						}

						if (block_map[i][j].bombOn) {
							setNewEBlow(i * 40 + 20, j * 40 + 21);
							bombKills(i, j);
						}

						if (block_map[i][j].tipOn) {
							block_map[i][j].tipOn = false;
							block_map[i][j].spr_tip[block_map[i][j].tipLevel].setVisible(false);
							// earn money
							soundTip = true;
							int bns = 0;
							if (block_map[i][j].tipLevel == 0) {
								bns = 2;
							} else if (block_map[i][j].tipLevel == 1) {
								bns = 5;
							} else if (block_map[i][j].tipLevel == 2) {
								bns = 10;
							} else if (block_map[i][j].tipLevel == 3) {
								bns = 20;
							} else if (block_map[i][j].tipLevel == 4) {
								bns = 30;
							}
							record.earn_money += bns;
							record.total_money += bns;
							setNewMessage(MSG_EARNMONEY, i * 40 + 20, j * 40 + 21, bns);
						}

						block_map[i][j].spr[block_map[i][j].type].setZIndex(1);

						setNewEffectbomb(i * 40 + 20, j * 40 + 21);
					}
				}
			}
		}
		ghostOut(GHOST_BOMB);
	}


	/**
	 * Removes each seated ghost (guestType 7) whose ghostWeak matches weakness. The desk goes back to
	 * state 0 and waits 60 to 119 ticks.
	 */
	public void ghostOut(int weakness) {
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn == true) {
				if (desk[i].guestType == GUEST_GHOST) {
					if (weakness == desk[i].ghostWeak) {
						// set invisible all
						desk[i].spr_door.setVisible(false);
						// A guest's four frames are spr_guest[type*4] to [type*4+3]. All four are
						// hidden, since either the normal or the angry frame may be showing.
						desk[i].spr_guest[desk[i].guestType * 4].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 1].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 2].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 3].setVisible(false);
						desk[i].spr_tbar.setVisible(false);
						desk[i].spr_tbox.setVisible(false);
						desk[i].spr_ghosttag[0].setVisible(false);
						desk[i].spr_ghosttag[1].setVisible(false);
						desk[i].spr_ghosttag[2].setVisible(false);
						desk[i].state = ST_DESK_READY;
						desk[i].stateTimer = RAND(60) + 60;
					}
				}
			}
		}
	}


    /**
     * True while the day clock runs. After the clock stops, true while some seated guest is in
     * ST_DESK_ICECREAMDONE or an earlier state. checkBlockBreak pays combo money only when this
     * holds.
     */
    public boolean chkWaitingGuests() {
        boolean res = false;

        if (playTimer > 0)
            return true;

        for (int i = 0; i < 4; i++) {
            if (desk[i].guestIn) {
                if (desk[i].state <= ST_DESK_ICECREAMDONE)
                    res = true;
            }
        }

        return res;
    }


    /**
     * On touch down, freezes every color-cycling block at its current type. If any block was
     * frozen, it runs a match check, since a frozen block can complete a run.
     */
    public void stopChangeBlock() {
        int i, j;
        boolean chgOk = false;
        for (j = 0; j < 7; j++) {
            for (i = 0; i < 8; i++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].changeOn) {
                        block_map[i][j].changeOn = false;
                        chgOk = true;
                    }
                }
            }
        }
        if (chgOk) {
            checkBlockBreak();
        }
    }


    /**
     * Finds every horizontal run and then every vertical run of three or more same-type, non-stone
     * cells and starts breaking them. Each cell is routed once and its specials fire. If anything
     * is breaking, it plays sounds, pays combo money while guests wait and checks the day's goal.
     */
    public void checkBlockBreak() {
        int i, j;
        boolean reorderOn;

        reorderOn = false;

        // The special-sound flags are cleared each pass, so only the specials fired in this pass
        // choose the extra sound.
        soundBomb = false;
        soundLightning = false;
        soundStar = false;
        soundTip = false;

        for (j = 0; j < 7; j++) {
            for (i = 0; i < 8; i++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != BLK_STONE) {
                        // Every cell is tried as a run start. A run of four at x 0-3 is found from
                        // x=0 (count 3) and again from x=1 (count 2).
                        sameBlockCount = 0;
                        getSameRight(i, j);
                        if (sameBlockCount >= 2) {
                            // k runs from 0 through sameBlockCount, so the starting cell is
                            // included. A count of 2 marks three cells.
                            for (int k = 0; k <= sameBlockCount; k++) {
                                BlockBreakingOn = true;
                                BlockBreakingCount = BREAKINGTIMER;
                                // The state check keeps cells that an overlapping run or an
                                // earlier special already broke from being routed a second time.
                                if (block_map[i + k][j].state != ST_BLOCK_BREAK) {
                                    int targetDesk = processRawsCount(block_map[i + k][j].type);
                                    // A negative result sends the block flying off with a random
                                    // horizontal spread and upward speed, and beggarEatDrops
                                    // handles it. Otherwise the block flies to desk targetDesk.
                                    if (targetDesk < 0) {
                                        block_map[i + k][j].sx = ((i + k) * 40) + 20;
                                        block_map[i + k][j].sy = (j * 40) + 21;
                                        block_map[i + k][j].desx = 0;
                                        block_map[i + k][j].desy = 0;
                                        block_map[i + k][j].spdx = (RAND(40) - 20) / 10.0f;
                                        block_map[i + k][j].spdy = -13 + RAND(5);
                                        beggarEatDrops(i + k, j);
                                    } else {
                                        block_map[i + k][j].sx = ((i + k) * 40) + 20;
                                        block_map[i + k][j].sy = (j * 40) + 21;
                                        block_map[i + k][j].desx = (targetDesk * 80) + 44;
                                        block_map[i + k][j].desy = 314;
                                        block_map[i + k][j].spdmul = RAND(10) + 4;
                                        block_map[i + k][j].spdx = (block_map[i + k][j].desx - block_map[i + k][j].sx)
                                                / ((block_map[i + k][j].spdmul * 15) + 15);
                                        block_map[i + k][j].spdy = (block_map[i + k][j].desy - block_map[i + k][j].sy)
                                                / ((block_map[i + k][j].spdmul * 15) + 15);
                                    }
                                }
                                block_map[i + k][j].state = ST_BLOCK_BREAK;
                                if (block_map[i + k][j].starOn) {
                                    block_map[i + k][j].starOn = false;
                                    block_map[i + k][j].spr_star.setVisible(false);
                                    setNewEStar(((i + k) * 40) + 20, (j * 40) + 21);
                                    sameblockKills(block_map[i + k][j].type);
                                }
                                if (block_map[i + k][j].thunderOn) {
                                    setNewEThunder(((i + k) * 40) + 20, (j * 40) + 21);
                                    crossKills(i + k, j);
                                }
                                if (block_map[i + k][j].bombOn) {
                                    setNewEBlow(((i + k) * 40) + 20, (j * 40) + 21);
                                    bombKills(i + k, j);
                                }
                                if (block_map[i + k][j].tipOn) {
                                    block_map[i + k][j].tipOn = false;
                                    block_map[i + k][j].spr_tip[block_map[i + k][j].tipLevel]
                                            .setVisible(false);
                                    soundTip = true;
                                    int bns = 0;
                                    if (block_map[i + k][j].tipLevel == 0)
                                        bns = 2;
                                    else if (block_map[i + k][j].tipLevel == 1)
                                        bns = 5;
                                    else if (block_map[i + k][j].tipLevel == 2)
                                        bns = 10;
                                    else if (block_map[i + k][j].tipLevel == 3)
                                        bns = 20;
                                    else if (block_map[i + k][j].tipLevel == 4)
                                        bns = 30;
                                    record.earn_money += bns;
                                    record.total_money += bns;
                                    setNewMessage(MSG_EARNMONEY, ((i + k) * 40) + 20, (j * 40) + 21, bns);
                                }
                                block_map[i + k][j].spr[block_map[i + k][j].type].setZIndex(1);
                                reorderOn = true;
                                setNewEffectbomb(((i + k) * 40) + 20, (j * 40) + 21);
                            }
                        }
                    }
                }
            }
        }

        // The vertical scan goes column by column. A cell can belong to a horizontal and a
        // vertical run at once, and the state check routes it only once.
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != BLK_STONE) {
                        sameBlockCount = 0;
                        getSameDown(i, j);
                        if (sameBlockCount >= 2) {
                            for (int k = 0; k <= sameBlockCount; k++) {
                                BlockBreakingOn = true;
                                BlockBreakingCount = BREAKINGTIMER;
                                if (block_map[i][j + k].state != ST_BLOCK_BREAK) {
                                    int targetDesk = processRawsCount(block_map[i][j + k].type);
                                    if (targetDesk < 0) {
                                        block_map[i][j + k].sx = (i * 40) + 20;
                                        block_map[i][j + k].sy = ((j + k) * 40 + 21);
                                        block_map[i][j + k].desx = 0;
                                        block_map[i][j + k].desy = 0;
                                        block_map[i][j + k].spdx = (RAND(40) - 20) / 10.0f;
                                        block_map[i][j + k].spdy = -13 + RAND(5);
                                        beggarEatDrops(i, j + k);
                                    } else {
                                        block_map[i][j + k].sx = (i * 40) + 20;
                                        block_map[i][j + k].sy = ((j + k) * 40) + 21;
                                        block_map[i][j + k].desx = (targetDesk * 80) + 44;
                                        block_map[i][j + k].desy = 314;
                                        block_map[i][j + k].spdmul = RAND(10) + 4;
                                        block_map[i][j + k].spdx = (block_map[i][j + k].desx - block_map[i][j + k].sx)
                                                / ((block_map[i][j + k].spdmul * 15) + 15);
                                        block_map[i][j + k].spdy = (block_map[i][j + k].desy - block_map[i][j + k].sy)
                                                / ((block_map[i][j + k].spdmul * 15) + 15);
                                    }
                                }
                                block_map[i][j + k].state = ST_BLOCK_BREAK;
                                if (block_map[i][j + k].starOn) {
                                    block_map[i][j + k].starOn = false;
                                    block_map[i][j + k].spr_star.setVisible(false);
                                    setNewEStar((i * 40) + 20, ((j + k) * 40) + 21);
                                    sameblockKills(block_map[i][j + k].type);
                                }
                                if (block_map[i][j + k].thunderOn) {
                                    setNewEThunder((i * 40) + 20, ((j + k) * 40) + 21);
                                    crossKills(i, j + k);
                                }
                                if (block_map[i][j + k].bombOn) {
                                    setNewEBlow((i * 40) + 20, ((j + k) * 40) + 21);
                                    bombKills(i, j + k);
                                }
                                if (block_map[i][j + k].tipOn) {
                                    block_map[i][j + k].tipOn = false;
                                    block_map[i][j + k].spr_tip[block_map[i][j + k].tipLevel]
                                            .setVisible(false);
                                    soundTip = true;
                                    int bns = 0;
                                    if (block_map[i][j + k].tipLevel == 0)
                                        bns = 2;
                                    else if (block_map[i][j + k].tipLevel == 1)
                                        bns = 5;
                                    else if (block_map[i][j + k].tipLevel == 2)
                                        bns = 10;
                                    else if (block_map[i][j + k].tipLevel == 3)
                                        bns = 20;
                                    else if (block_map[i][j + k].tipLevel == 4)
                                        bns = 30;
                                    record.earn_money += bns;
                                    record.total_money += bns;
                                    setNewMessage(MSG_EARNMONEY, (i * 40) + 20, ((j + k) * 40) + 21, bns);
                                }
                                block_map[i][j + k].spr[block_map[i][j + k].type].setZIndex(1);
                                reorderOn = true;
                                setNewEffectbomb((i * 40) + 20, ((j + k) * 40) + 21);
                            }
                        }
                    }
                }
            }
        }

        // The count includes cells broken through chained specials, not only the runs found above.
        totalBreakBlocks = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on)
                    if (block_map[i][j].state == ST_BLOCK_BREAK)
                        totalBreakBlocks++;
            }
        }

        if (totalBreakBlocks > 0) {
            if (config.soundOn) {
                mBlockbreak.play();
                // The break sound always plays. At most one special sound is added, chosen in the
                // order star, lightning, bomb, tip.
                if (soundStar)
                    mStar.play();
                else if (soundLightning)
                    mLightning.play();
                else if (soundBomb)
                    mBomb.play();
                else if (soundTip)
                    mTip.play();
            }

            if (chkWaitingGuests()) {
                // Combo pay for this wave: 1 when no wave has finished yet in this chain, then 2,
                // then 4, and 8 for any later wave. For example, the third wave in a chain sees
                // comboCount 2 and pays 4.
                int ccbn = 1;
                if (comboCount == 0)
                    ccbn = 1;
                else if (comboCount == 1)
                    ccbn = 2;
                else if (comboCount == 2)
                    ccbn = 4;
                else
                    ccbn = 8;
                record.earn_money += ccbn; // 책상에 사람이있으면 돈이 오른다. 콤보에따라
                // 배수 1 - 2 - 4 - 8
                record.total_money += ccbn;
                setNewMessage(MSG_EARNMONEY, 80 * 2, 140, ccbn);
                earn_txt.setText("" + record.total_money);
                earn_txt.setPosition(getCocosX(80 * 2, (int) earn_txt.getWidth()),
                        getCocosY(418, (int) earn_txt.getHeight()));

                // The goal banner fires once per day; missionComp stops it from showing again.
                if (!missionComp && record.total_money >= record.goal_money) {
                    missionComp = true;
                    missionCompTimer = 2 * 30;
                    spr_reachgoal.setVisible(true);

                    if (config.soundOn) {
                        mGoalok.play();
                    }
                }
            }
        }

        // Layer 8 must be re-sorted after z changes for the new drawing order to take effect.
        if (reorderOn) {
            mEngine.getScene().getLayer(8).sortEntities();
        }
    }


    // 빈블록들 떨어지고
    public void checkBlockEmptyDown() {
        int i, j, k;

        // Marks every on cell that has an empty cell anywhere below it in its column as
        // ST_BLOCK_EMPTYDOWN, and starts a four-tick fall. If nothing is marked, dropdownOn stays
        // false and the caller goes on to refill.
        dropdownOn = false;

        for (i = 0; i < 8; i++) {
            for (j = 0; j < 6; j++) {
                if (!block_map[i][j].on) {
                    for (k = j + 1; k < 7; k++) {
                        if (block_map[i][k].on) {
                            block_map[i][k].state = ST_BLOCK_EMPTYDOWN; // falling down
                            dropdownOn = true;
                            dropdownTimer = 2 * 2;
                        }
                    }
                }
            }
        }
    }


    /**
     * Refills every empty cell with a new block that grows in over 10 ticks. Up to 7 unlocks only
     * types 0-5 appear; after that, a 10% roll draws from all seven types. A new non-stone block
     * then has a 10% chance of carrying one special.
     */
    public void checkBlockRegen() {
        int i, j;
        int wsp;

        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (!block_map[i][j].on) {
                    block_map[i][j].on = true;

                    if (record.openedCount <= 7) {
                        block_map[i][j].type = 0 + RAND(6);
                    } else if (RAND(100) < 10) {
                        block_map[i][j].type = 0 + RAND(7);
                    } else
                        block_map[i][j].type = 0 + RAND(6);
                    block_map[i][j].state = ST_BLOCK_REGEN;

                    block_map[i][j].spr[block_map[i][j].type]
                            .setPosition(getCocosX((i * 40) + 20, mFruitRegion[block_map[i][j].type]
                                    .getWidth()), getCocosY((j * 40) + 21,
                                    mFruitRegion[block_map[i][j].type].getHeight()));
                    // New blocks start at 10% scale. GameplayStep grows them over blockRegenTimer
                    // and then sets them back to full scale.
                    block_map[i][j].spr[block_map[i][j].type].setScale(0.1f);
                    block_map[i][j].spr[block_map[i][j].type].setVisible(true);
                    // 새로 들어오는 블럭은 전부 끄고 시작
                    block_map[i][j].starOn = false;
                    block_map[i][j].changeOn = false;
                    block_map[i][j].thunderOn = false;
                    block_map[i][j].tipOn = false;
                    block_map[i][j].bombOn = false;

                    // The special pool widens with openedCount: none up to 2, bomb up to 4, bomb
                    // or tip up to 11, plus change up to 15, plus thunder up to 21, and plus star
                    // beyond that.
                    if (RAND(100) < 10 && block_map[i][j].type != BLK_STONE) // 노무스 블럭은 액션없다
                    {
                        // 하나에 무조건 하나밖에 걸리지않는다
                        wsp = -1;
                        if (record.openedCount > 2) {
                            if (record.openedCount <= 4) {
                                wsp = 4;
                            } else if (record.openedCount <= 11) {
                                if (RAND(100) < 50)
                                    wsp = 4;
                                else
                                    wsp = 2;
                            } else if (record.openedCount <= 15) {
                                switch (RAND(3)) {
                                    case 0:
                                        wsp = 4;
                                        break; // bomb
                                    case 1:
                                        wsp = 2;
                                        break; // tip
                                    case 2:
                                        wsp = 3;
                                        break; // change
                                }
                            } else if (record.openedCount <= 21) {
                                switch (RAND(4)) {
                                    case 0:
                                        wsp = 4;
                                        break; // bomb
                                    case 1:
                                        wsp = 2;
                                        break; // tip
                                    case 2:
                                        wsp = 3;
                                        break; // change
                                    case 3:
                                        wsp = 1;
                                        break; // thunder
                                }
                            } else {
                                switch (RAND(5)) {
                                    case 0:
                                        wsp = 4;
                                        break; // bomb
                                    case 1:
                                        wsp = 2;
                                        break; // tip
                                    case 2:
                                        wsp = 3;
                                        break; // change
                                    case 3:
                                        wsp = 1;
                                        break; // thunder
                                    case 4:
                                        wsp = 0;
                                        break; // star (sameblock)
                                }
                            }
                        }

                        switch (wsp) {
                            case 0:
                                block_map[i][j].starOn = true;
                                block_map[i][j].spr_star
                                        .setPosition(getCocosX((i * 40) + 20, mStarRegion
                                                .getWidth()), getCocosY((j * 40) + 21,
                                                mStarRegion.getHeight()));
                                block_map[i][j].spr_star.setVisible(true);
                                break;
                            case 1:
                                block_map[i][j].thunderOn = true;
                                block_map[i][j].spr_thunder.setPosition(getCocosX((i * 40) + 20,
                                        mThunderRegion.getWidth()), getCocosY((j * 40) + 21,
                                        mThunderRegion.getHeight()));
                                block_map[i][j].spr_thunder.setVisible(true);
                                break;
                            case 2:
                                block_map[i][j].tipOn = true;
                                block_map[i][j].tipLevel = RAND(4) + 1; // 1 - 4
                                block_map[i][j].tipTimer = 0;
                                block_map[i][j].spr_tip[block_map[i][j].tipLevel]
                                        .setPosition(getCocosX((i * 40) + 20, mTipRegion[0]
                                                .getWidth()), getCocosY((j * 40) + 21,
                                                mTipRegion[0].getHeight()));
                                block_map[i][j].spr_tip[block_map[i][j].tipLevel].setVisible(true);
                                break;
                            case 3:
                                block_map[i][j].changeOn = true;
                                break;
                            case 4:
                                block_map[i][j].bombOn = true;
                                block_map[i][j].spr_bomb.setPosition(getCocosX((i * 40) + 20,
                                        mBombRegion.getWidth()), getCocosY((j * 40) + 21,
                                        mBombRegion.getHeight()));
                                block_map[i][j].spr_bomb.setVisible(true);
                                break;
                        }
                    }

                    // blockRegenOn is raised only when some cell was refilled, so a full board
                    // leaves the caller's "not regenerating" branch to run.
                    blockRegenOn = true;
                    blockRegenTimer = 10;
                }
            }
        }
    }


    // 팁 달기
    public void setRandomTipblock() {
        // Used for the alien's bonus. It picks up to three plain cells (on, not stone, no special)
        // and gives each a random tip of level 0-4 with a 15-tick pop-in. Two picks can land on
        // the same cell, so one to three tips appear.
        int i, j, canTipCount;
        int[] wblk = new int[3];

        canTipCount = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != BLK_STONE) {
                        if (!block_map[i][j].starOn)
                            if (!block_map[i][j].thunderOn)
                                if (!block_map[i][j].tipOn)
                                    if (!block_map[i][j].changeOn)
                                        if (!block_map[i][j].bombOn)
                                            canTipCount++;
                    }
                }
            }
        }

        // Each pick is an index into the eligible cells, counted in the same scan order as the
        // second loop.
        wblk[0] = RAND(canTipCount);
        wblk[1] = RAND(canTipCount);
        wblk[2] = RAND(canTipCount);

        canTipCount = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != BLK_STONE) {
                        if (!block_map[i][j].starOn)
                            if (!block_map[i][j].thunderOn)
                                if (!block_map[i][j].tipOn)
                                    if (!block_map[i][j].changeOn)
                                        if (!block_map[i][j].bombOn) {
                                            if (canTipCount == wblk[0] || canTipCount == wblk[1]
                                                    || canTipCount == wblk[2]) {
                                                block_map[i][j].tipOn = true;
                                                block_map[i][j].tipLevel = RAND(5); // 0 - 4
                                                block_map[i][j].spr_tip[block_map[i][j].tipLevel]
                                                        .setPosition(getCocosX((i * 40) + 20,
                                                                mTipRegion[0].getWidth()),
                                                                getCocosY((j * 40) + 21,
                                                                        mTipRegion[0]
                                                                                .getHeight()));
                                                block_map[i][j].spr_tip[block_map[i][j].tipLevel]
                                                        .setVisible(true);
                                                block_map[i][j].tipTimer = 15;
                                            }
                                            canTipCount++;
                                        }
                    }
                }
            }
        }
    }


    // 기다리는 손님들의 필요량을 합해서 가장많이 필요한 블럭타입을 리턴한다 (판에 없으면 -1)
    public int getMaxLeftBlock() {
        // Ties keep the lower type, and with no open orders the result is type 0. Only types 0-5
        // are summed, so raws[6] stays 0. The board check looks at each cell's type without
        // checking on.
        int i, j;
        int res, resn;
        int[] raws = new int[7];

        for (i = 0; i < 7; i++) {
            raws[i] = 0;
        }

        for (i = 0; i < 4; i++) {
            if (desk[i].guestIn) {
                if (desk[i].state == ST_DESK_ORDER) {
                    for (j = 0; j < 6; j++) {
                        if (desk[i].rawneeded[j] > 0) {
                            raws[j] += desk[i].rawneeded[j];
                        }
                    }
                }
            }
        }

        res = 0;
        resn = raws[0];
        for (i = 1; i < 7; i++) {
            if (raws[i] > resn) {
                resn = raws[i];
                res = i;
            }
        }

        boolean chk = false;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].type == res) {
                    chk = true;
                    break;
                }
            }
        }
        if (!chk)
            res = -1;

        return res;
    }
 
	/**
	 * Picks an order type for a new guest. The number of choices grows with openedCount from 3 to
	 * 18, and above 5 choices, 65% of the picks skip the three simplest. For example, openedCount
	 * 7 gives 8 choices: 3-7 with 65% chance, otherwise 0-7.
	 */
	public int getOrder() {
		int res, canorder = 0;
		for (int i = 0; i<26; i++) {
			if (record.openedIcecream[i]) canorder ++;
		}
		if (record.openedCount == 0) canorder = 3; 
		else if (record.openedCount == 1) canorder = 4; 
		else if (record.openedCount <= 3) canorder = 5;
		else if (record.openedCount <= 5) canorder = 6;
		else if (record.openedCount <= 6) canorder = 7;
		else if (record.openedCount <= 8) canorder = 8;
		else if (record.openedCount <= 10) canorder = 9;
		else if (record.openedCount <= 12) canorder = 10;
		else if (record.openedCount <= 14) canorder = 11;
		else if (record.openedCount <= 16) canorder = 12;
		else if (record.openedCount <= 18) canorder = 13;
		else if (record.openedCount <= 20) canorder = 14;
		else if (record.openedCount <= 22) canorder = 15;
		else if (record.openedCount <= 24) canorder = 16;
		else canorder = 18;
		if (canorder > 5) {
			if (RAND(100) < 65) res = RAND(canorder-3)+3; else res = RAND(canorder)+0;
		} else { res = RAND(canorder)+0; }
		return res;
	}

	/**
	 * Starts a 16-tick burst centered on (x,y) for 56x62 frames in the first free of the 20 slots.
	 * GameplayStep shows frame (16 - timer) / 2.
	 */
	public void setNewEffectbomb(int x, int y) {
		int ei= -1;
		for (int i = 0; i<20; i++) {
			if (!effectbomb[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			effectbomb[ei].on = true;
			effectbomb[ei].x = x;
			effectbomb[ei].y = y;
			effectbomb[ei].timer = 8*2+0;
			for (int i=0; i<8; i++) {
				effectbomb[ei].spr[i].setPosition(getCocosX(x,56), getCocosY(y,62));
			}
			effectbomb[ei].spr[0].setVisible(true);
		}
	}

	/**
	 * Starts a 28-tick flash of 200x200 frames at a desk's drop point. GameplayStep shows frame
	 * (28 - timer) / 2, stepping through all 14.
	 */
	public void setNewElight(int x, int y) {
		int ei= -1;
		for (int i = 0; i<20; i++) {
			if (!elight[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			elight[ei].on = true;
			elight[ei].x = x;
			elight[ei].y = y;
			elight[ei].timer = 14*2+0;
			for (int i=0; i<14; i++) {
				elight[ei].spr[i].setPosition(getCocosX(x,200), getCocosY(y,200));
			}
			elight[ei].spr[0].setVisible(true);
		}
	}
 
	/**
	 * Heart pop at (x,y). It starts at scale 4 and shrinks over 20 ticks; only two can run at
	 * once.
	 */
	public void setNewELife(int x, int y) {
		int ei= -1;
		for (int i = 0; i<2; i++) {
			if (!elife[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			elife[ei].on = true;
			elife[ei].x = x;
			elife[ei].y = y;
			elife[ei].timer = 10*2+0;
			elife[ei].spr.setPosition(getCocosX(x,9), getCocosY(y,8));
			elife[ei].spr.setVisible(true);
			elife[ei].spr.setScale(4.0f);
		}
	}

	/**
	 * Lightning for a thunder block: one bolt centered on column x at y 140 and one centered on
	 * row y at x 160. Both show for 20 ticks.
	 */
	public void setNewEThunder(int x, int y) {
		int ei= -1;
		for (int i = 0; i<5; i++) {
			if (!ethunder[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			ethunder[ei].on = true;
			ethunder[ei].x = x;
			ethunder[ei].y = y;
			ethunder[ei].timer = 10*2+0;
			ethunder[ei].spr[0].setPosition(getCocosX(x,mEffectLightningRegion[0].getWidth()), getCocosY(140,mEffectLightningRegion[0].getHeight()));
			ethunder[ei].spr[0].setVisible(true);
			ethunder[ei].spr[1].setPosition(getCocosX(160,mEffectLightningRegion[1].getWidth()), getCocosY(y,mEffectLightningRegion[1].getHeight()));
			ethunder[ei].spr[1].setVisible(true);
		}
	}
 
	/**
	 * Starts a 20-tick blow effect on (x,y). GameplayStep shows frame (20 - timer) / 4, so each of
	 * the five frames lasts four ticks.
	 */
	public void setNewEBlow(int x, int y) {
		int ei= -1;
		for (int i = 0; i<5; i++) {
			if (!eblow[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			eblow[ei].on = true;
			eblow[ei].x = x;
			eblow[ei].y = y;
			eblow[ei].timer = 10*2+0;
			for (int i=0; i<5; i++) {
				eblow[ei].spr[i].setPosition(getCocosX(x,mEffectBlowRegion[i].getWidth()), getCocosY(y,mEffectBlowRegion[i].getHeight()));
				eblow[ei].spr[i].setVisible(false);
			}
			eblow[ei].spr[0].setVisible(true);
		}
	}
 
	/**
	 * Starts a 20-tick star burst on (x,y), with five frames of four ticks each, as for the blow
	 * effect.
	 */
	public void setNewEStar(int x, int y) {
		int ei= -1;
		for (int i = 0; i<5; i++) {
			if (!estar[i].on) {
				ei = i;
				break;
			}
		}
		if (ei >= 0) {
			estar[ei].on = true;
			estar[ei].x = x;
			estar[ei].y = y;
			estar[ei].timer = 10*2+0;
			for (int i=0; i<5; i++) {
				estar[ei].spr[i].setPosition(getCocosX(x,mEffectStarRegion[i].getWidth()), getCocosY(y,mEffectStarRegion[i].getHeight()));
				estar[ei].spr[i].setVisible(false);
			}
			estar[ei].spr[0].setVisible(true);
		}
	}
 
	/**
	 * True when fewer than two seated guests are special, meaning guestType at or above GUEST_PIG.
	 * setNewGuest uses it to cap special guests at two.
	 */
	public boolean NotEnoughSGuest() {
		int cnt = 0; boolean res = true;
		for (int i=0; i<4; i++) {
			if (desk[i].guestIn) {
				if (desk[i].guestType >= GUEST_PIG) cnt++;
			}
		}
		if (cnt >= 2) res = false;
		return res;
	}

	/**
	 * Seats a new guest at the first free desk, if there is one. It draws the order and its
	 * ingredient needs, picks a guest kind, sets patience and plays a greeting. The desk starts in
	 * ST_DESK_DOORDOWN and shows the order 10 ticks later.
	 */
	public void setNewGuest() {
		int gi = -1;
		for (int i=0; i<4; i++) {
			if (!desk[i].guestIn) {
				gi = i;
				break;
			}
		}
		if (gi>=0) {
			desk[gi].guestIn = true;
			// The last guest's type is cleared so NotEnoughSGuest below does not count it.
			desk[gi].guestType = GUEST_1;
			desk[gi].state = ST_DESK_DOORDOWN;
			desk[gi].stateTimer = 10*1;
			for (int i=0;i<7;i++) {
				desk[gi].rawneeded[i] = 0;
				desk[gi].rawcount[i] = 0;
			}
			desk[gi].orderType = getOrder();
			if (tutorialOn) desk[gi].orderType = 0;
			// Ingredient needs per order type, given as block type and count. For example, order 3
			// needs three of type 0 and one of type 5, and order 17 needs 24 blocks across five
			// types.
			if (desk[gi].orderType == 0) {
				desk[gi].rawneeded[5] = 3; 			
			} else if (desk[gi].orderType == 1) {
				desk[gi].rawneeded[3] = 3; 			
			} else if (desk[gi].orderType == 2) {
				desk[gi].rawneeded[2] = 3; 			
			} else if (desk[gi].orderType == 3) {
				desk[gi].rawneeded[0] = 3;
				desk[gi].rawneeded[5] = 1; 			
			} else if (desk[gi].orderType == 4) {
				desk[gi].rawneeded[4] = 3;
				desk[gi].rawneeded[3] = 1;
			} else if (desk[gi].orderType == 5) {
				desk[gi].rawneeded[1] = 3;
				desk[gi].rawneeded[2] = 1;
			} else if (desk[gi].orderType == 6) {
				desk[gi].rawneeded[5] = 3;
				desk[gi].rawneeded[1] = 3;
				desk[gi].rawneeded[4] = 3;
			} else if (desk[gi].orderType == 7) {
				desk[gi].rawneeded[2] = 3;
				desk[gi].rawneeded[3] = 3;
				desk[gi].rawneeded[0] = 3;
			} else if (desk[gi].orderType == 8) {
				desk[gi].rawneeded[0] = 3;
				desk[gi].rawneeded[5] = 3;
				desk[gi].rawneeded[2] = 3;
			} else if (desk[gi].orderType == 9) {
				desk[gi].rawneeded[3] = 3;
				desk[gi].rawneeded[4] = 3;
				desk[gi].rawneeded[1] = 3;
			} else if (desk[gi].orderType == 10) {
				desk[gi].rawneeded[3] = 6;
				desk[gi].rawneeded[5] = 6;
			} else if (desk[gi].orderType == 11) {
				desk[gi].rawneeded[0] = 6;
				desk[gi].rawneeded[4] = 3;
				desk[gi].rawneeded[2] = 3;
			} else if (desk[gi].orderType == 12) {
				desk[gi].rawneeded[4] = 6;
				desk[gi].rawneeded[3] = 3;
				desk[gi].rawneeded[2] = 3;
				desk[gi].rawneeded[1] = 3;
			} else if (desk[gi].orderType == 13) {
				desk[gi].rawneeded[1] = 6;
				desk[gi].rawneeded[2] = 3;
				desk[gi].rawneeded[0] = 3;
				desk[gi].rawneeded[5] = 3;
			} else if (desk[gi].orderType == 14) {
				desk[gi].rawneeded[0] = 6;
				desk[gi].rawneeded[1] = 4;
				desk[gi].rawneeded[4] = 3;
				desk[gi].rawneeded[5] = 3;
			} else if (desk[gi].orderType == 15) {
				desk[gi].rawneeded[4] = 6;
				desk[gi].rawneeded[1] = 3;
				desk[gi].rawneeded[2] = 3;
				desk[gi].rawneeded[3] = 3;
				desk[gi].rawneeded[5] = 3;
			} else if (desk[gi].orderType == 16) {
				desk[gi].rawneeded[3] = 6;
				desk[gi].rawneeded[4] = 4;
				desk[gi].rawneeded[0] = 4;
				desk[gi].rawneeded[2] = 3;
			} else if (desk[gi].orderType == 17) {
				desk[gi].rawneeded[5] = 6;
				desk[gi].rawneeded[0] = 3;
				desk[gi].rawneeded[1] = 6;
				desk[gi].rawneeded[2] = 6;
				desk[gi].rawneeded[3] = 3;
			}
			for (int i=0; i<36; i++) {
				desk[gi].spr_guest[i].setVisible(false);
			}
			// 15% of guests are special while fewer than two are seated. The kinds allowed widen
			// with openedCount, and up to 9 unlocks the roll still yields a regular guest 0-3.
			if (RAND(100) < 15 && NotEnoughSGuest()) {
				if (record.openedCount <= 9) desk[gi].guestType = RAND(4);
				else if (record.openedCount <= 13) {
					desk[gi].guestType = GUEST_PIG;
				} else if (record.openedCount <= 17) {
					if (RAND(2) == 0) desk[gi].guestType = GUEST_PIG; else desk[gi].guestType = GUEST_SON;
				} else if (record.openedCount <= 19) {
					switch(RAND(3)) {
					case 0: desk[gi].guestType = GUEST_PIG; break;
					case 1: desk[gi].guestType = GUEST_SON; break;
					case 2: desk[gi].guestType = GUEST_GHOST; break;
					}
				} else if (record.openedCount <= 23) {
					switch(RAND(4)) {
					case 0: desk[gi].guestType = GUEST_PIG; break;
					case 1: desk[gi].guestType = GUEST_SON; break;
					case 2: desk[gi].guestType = GUEST_GHOST; break;
					case 3: desk[gi].guestType = GUEST_BEGGAR; break;
					}
				} else {
					switch(RAND(5)) {
					case 0: desk[gi].guestType = GUEST_PIG; break;
					case 1: desk[gi].guestType = GUEST_SON; break;
					case 2: desk[gi].guestType = GUEST_GHOST;	break;
					case 3: desk[gi].guestType = GUEST_BEGGAR; break;
					case 4: desk[gi].guestType = GUEST_ALIEN; break;
					}
				}
			} else {
				desk[gi].guestType = RAND(4);
			}
			desk[gi].spr_guest[desk[gi].guestType*4].setVisible(true);
			desk[gi].spr_tbox.setVisible(true);
			desk[gi].spr_tbar.setVisible(true);
			desk[gi].spr_tbar.setScale(1.0f);
			// Patience is counted in 30-tick units: 20 for the son and the alien, 160 for the
			// ghost, and 40 for every other guest.
			if (desk[gi].guestType == GUEST_SON || desk[gi].guestType == GUEST_ALIEN) desk[gi].waitTimerMax = 20*1;
			else if (desk[gi].guestType == GUEST_GHOST) desk[gi].waitTimerMax = 20*8 ;
			else desk[gi].waitTimerMax = 20*2 ; 
			// Arcade cuts patience as the clock climbs: by 10% from 120, 20% from 180, 30% from
			// 240, 40% from 300, and half from 360. For example, 40 at playTimer 200 becomes 40 -
			// 40/5 = 32.
			if (arcadeOn) {
				if (playTimer >= 20*6) {
					if (playTimer < 20*9) desk[gi].waitTimerMax -= desk[gi].waitTimerMax/10;
					else if (playTimer < 20*12) desk[gi].waitTimerMax -= desk[gi].waitTimerMax/5;
					else if (playTimer < 20*15) desk[gi].waitTimerMax -= desk[gi].waitTimerMax*3/10;
					else if (playTimer < 20*18) desk[gi].waitTimerMax -= desk[gi].waitTimerMax*4/10;
					else desk[gi].waitTimerMax -= desk[gi].waitTimerMax/2;
				}
			}
			desk[gi].waitTimer = desk[gi].waitTimerMax; 
			// Pigs order double of everything, and at checkout they pay 2.5 times the base price.
			if (desk[gi].guestType == GUEST_PIG) desk[gi].pigMul = 2; else desk[gi].pigMul =1;
			for (int i=0;i<7;i++) desk[gi].rawneeded[i] = desk[gi].rawneeded[i]*desk[gi].pigMul;
			// A ghost orders nothing; it leaves only through ghostOut or by running out of
			// patience. ghostWeak is 1 or 2, which shows tag 1 (thunder art) or tag 2 (bomb art).
			// Tag 0 is never chosen here.
			if (desk[gi].guestType == GUEST_GHOST) {
				desk[gi].ghostWeak = RAND(2)+1;
				desk[gi].orderType = -1;
				for (int i=0;i<7;i++) {
					desk[gi].rawneeded[i] = 0;
					desk[gi].rawcount[i] = 0;
				}
				desk[gi].spr_ghosttag[desk[gi].ghostWeak].setVisible(true);
			}
			// A beggar needs 20-30 drops, which beggarEatDrops counts down.
			if (desk[gi].guestType == GUEST_BEGGAR) {
				desk[gi].orderType = -1;
				for (int i=0;i<7;i++) {
					desk[gi].rawneeded[i] = 0;
					desk[gi].rawcount[i] = 0;
				}
				desk[gi].rawneeded[6] = 20+RAND(11) ; 
			}
			if (config.soundOn) {
				if (desk[gi].guestType == GUEST_1 || desk[gi].guestType == GUEST_3) mHello1.play(); 
				else mHello2.play();
			}
		}
	}

	/**
	 * True when no desk holds a guest. After the clock hits zero, the day ends only once this is
	 * true.
	 */
	public boolean allGuestOut() {
		boolean res = true;
		for (int i=0; i<4; i++) {
			if (desk[i].guestIn) res = false;
		}
		return res;
	}

	/**
	 * Redraws the open upgrade page. An order's name shows if it is unlocked; otherwise an X mark
	 * covers its slot. Page 0 lists orders 3-5 and always marks its fourth slot, and pages 1-3
	 * list 6-9, 10-13 and 14-17 in a two-by-two grid.
	 */
	public void resetUpgradePage() {
		int i;
		for (i=0;i<18;i++) spr_upgname[i].setVisible(false);
		for (i=0;i<4;i++) spr_upgxmark[i].setVisible(false);
		if (upgradePage == 0) {
			for (i=3; i<6; i++) {
				if (record.openedIcecream[i]) spr_upgname[i].setVisible(true);
				else {
					spr_upgxmark[i-3].setVisible(true);
					// Slots sit at x 90 or 232 and y 305 or 165. For example, order 4 on page 0 is
					// slot 1, at (232, 305).
					spr_upgxmark[i-3].setPosition(getCocosX((i-3)%2*142 +90,68),getCocosY(305 -((i-3)/2*140),69));
				}
			}
			spr_upgxmark[3].setVisible(true);
			spr_upgxmark[3].setPosition(getCocosX(231,68),getCocosY(166,69));
		} else if (upgradePage == 1) {
			for (i=6; i<10; i++) {
				if (record.openedIcecream[i]) spr_upgname[i].setVisible(true);
				else {
					spr_upgxmark[i-6].setVisible(true);
					spr_upgxmark[i-6].setPosition(getCocosX((i-6)%2*142 +90,68),getCocosY(305 -((i-6)/2*140),69));
				}
			}
		} else if (upgradePage == 2) {
			for (i=10; i<14; i++) {
				if (record.openedIcecream[i]) spr_upgname[i].setVisible(true);
				else {
					spr_upgxmark[i-10].setVisible(true);
					spr_upgxmark[i-10].setPosition(getCocosX((i-10)%2*142 +90,68),getCocosY(305 -((i-10)/2*140),69));
				}
			}
		} else if (upgradePage == 3) {
			for (i=14; i<18; i++) {
				if (record.openedIcecream[i]) spr_upgname[i].setVisible(true);
				else {
					spr_upgxmark[i-14].setVisible(true);
					spr_upgxmark[i-14].setPosition(getCocosX((i-14)%2*142 +90,68),getCocosY(305 -((i-14)/2*140),69));
				}
			}
		}
	}

	/**
	 * True when the clock is at zero, at least one guest is seated and every seated guest waits at
	 * checkout. It drives the "pick up cash" hint.
	 */
	public boolean checkLeftOnlyMoney() {
		boolean res = false;
		if (playTimer == 0) {
			boolean guestExist = false;
			for (int i=0; i<4; i++) {
				if (desk[i].guestIn) guestExist = true;
			}
			if (guestExist) {
				res = true;
				for (int i=0; i<4; i++) {
					if (desk[i].guestIn && desk[i].state != ST_DESK_CHECKOUT) res = false;
				}
			}
		}
		return res;
	}

    
    /**
     * Touch down in gameplay. It starts the slide when the finger is in the slider area, freezes
     * color-cycling blocks, and selects a cell when the board is idle. Nothing happens after a
     * clear or a game over, or while paused.
     */
    public void ccTouchesBegan(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;
     
		if(!gameClear && !gameOver && !pauseOn) {
	        // The slider area is the top-left corner: x below 80 and y from 390 up.
	        if(location.x < 80 && location.y >= 390 && location.y < 480) {
	    		slideOn = true;
	    		slidex = 30;
	    		sllocx = (int)location.x;
	        }

	        stopChangeBlock();

	        if(tutorialOn) {
		        // In the tutorial only cell (3,3) can be picked, and only at step 5, with the hit
		        // box x 123-163, y 124-164.
		        if(tutorTurn==5 && location.x > 123 && location.x < 163 && location.y > 124 && location.y < 164) {
		            if(block_map[3][3].on) {
		                if(!changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn) {
		                    selblkx = 3;
		                    selblky = 3;
		                    selOn = true;

		                    prevlocx = (int)location.x;
		                    prevlocy = (int)location.y;
		                }
		            }
		        }
	        } else {
	        	//블록 활성화!!!
		        for(int i=0;i<8;i++) {
		            for(int j=0;j<7;j++) {
		                // Each cell's hit box spans x from i*40+3 to i*40+43 and y from j*40+4 to
		                // j*40+44. For example, x 100 and y 60 select cell (2, 1).
		                if(location.x > i*40+20-17 && location.x < (i+1)*40+20-17 && location.y > j*40+21-17 && location.y < (j+1)*40+21-17) {
		                    if(block_map[i][j].on) {
		                        // No cell can be picked while any swap, restore, fall, break or
		                        // refill is running.
		                        if(!changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn) {
		                            selblkx = i;
		                            selblky = j;
		                            selOn = true;

		                            prevlocx = (int)location.x;
		                            prevlocy = (int)location.y;
		                        }
		                    }
		                }
		            }
		        }
	        }
		}
    }


    /**
     * Drags the slider knob by the finger's x movement, capped at 150. No lower bound is applied
     * here; GameplayStep pulls the knob back to 30 after release.
     */
    public void ccTouchesMoved(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;

		if(!gameClear && !gameOver && !pauseOn && slideOn) {
	        slidex += (location.x - sllocx);
	        sllocx = (int)location.x;

	        if(slidex>=150) slidex = 150;
		}
    }

    
    /**
     * Touch release in gameplay, checked in this order: unpause, the upgrade screen's three
     * buttons, leaving a cleared day, tutorial steps, leaving a game over, and then pausing,
     * cashing out guests and finishing a swap, or firing the slider.
     */
    public void ccTouchesEnded(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;

        if(pauseOn) {
	        // While paused, only the top-right pause button (x > 275, y > 390) does anything.
	        if(location.x > 275 && location.y > 390) {
	        	pauseOn = false;
	        	spr_pause.setVisible(false);
	        	spr_pausebtn.setVisible(false);
	        	if(GameMode==MODE_GAMEPLAY && !gameOver && !gameClear && !upgradeOn)
	        		if(config.soundOn) mBGM.resume();
	        }
        } else {
	        if(upgradeOn) {
	        	if(upgradeTimer<=0) {
			        // The upgrade buttons are in the bottom strip (y < 60): x 110-214 continues to
			        // the next day, left of 110 goes to the previous page and right of 214 to the
			        // next page.
			        if(location.x > 110 && location.x < 214 && location.y < 60) {
			    		spr_upgrade[0].setVisible(false);
			    		spr_upgrade[1].setVisible(false);
			    		spr_upgrade[2].setVisible(false);
			    		spr_upgrade[3].setVisible(false);
			    		
			        	// Moving on ends the gameplay timer, which returns to the mission screen
			        	// for the new day.
			        	record.day++;
	    	            GameplayStepReturn = false;
			        } else if(location.x < 110 && location.y < 60) {
			        	if(config.soundOn) mBtn1.play();
			    		spr_upgrade[upgradePage].setVisible(false);
			    		if(--upgradePage<0) upgradePage = 0;
			    		spr_upgrade[upgradePage].setVisible(true);
			    		resetUpgradePage();
			        } else if(location.x > 214 && location.y < 60) {
			        	if(config.soundOn) mBtn1.play();
			    		spr_upgrade[upgradePage].setVisible(false);
			    		if(++upgradePage>3) upgradePage = 3;
			    		spr_upgrade[upgradePage].setVisible(true);
			    		resetUpgradePage();
			        }
	        	}
	        } else if(gameClear) {
	        	// Once the 30-tick lockout ends, a tap advances the day and ends the gameplay
	        	// timer.
	        	if(gameClearTimer<=0) {
	        		if(upgradeOn) {
	    	        	if(config.soundOn) mUpgrade.play();
	    		        record.save(recFile);
	    		        upgradeTimer = 45;
	    		        spr_upgrade[upgradePage].setVisible(true);
	    		        resetUpgradePage();
	        		} else {
	    	        	record.day++;
	    	            GameplayStepReturn = false;
	        		}
	        	}
	        } else {
	            if(tutorialOn) {
	                // Steps 1-4 advance on any release, moving the highlight circle and the hint
	                // text. The tap then goes on to the normal handling below.
	                if(tutorTurn==1) {
	                	tutorTurn = 2;
	                    spr_tutorcl.setPosition(getCocosX(65, 82), getCocosY(366, 82));
	                    spr_tutortxt[0].setVisible(false);
	                    spr_tutortxt[1].setVisible(true);
	                    spr_tutortxt[1].setPosition(getCocosX(149, mTutorRegion[1].getWidth()), getCocosY(338, mTutorRegion[1].getHeight()));
	                    timer_txt.setVisible(true);
	                } else if(tutorTurn==2) {
	                	tutorTurn = 3;
	                    spr_tutorcl.setPosition(getCocosX(44, 82), getCocosY(329, 82));
	                    spr_tutortxt[1].setVisible(false);
	                    spr_tutortxt[2].setVisible(true);
	                    spr_tutortxt[2].setPosition(getCocosX(134, mTutorRegion[2].getWidth()), getCocosY(284, mTutorRegion[2].getHeight()));
	                    desk[0].spr_tbar.setVisible(true);
	                    desk[0].spr_tbox.setVisible(true);
	                } else if(tutorTurn==3) {
	                	tutorTurn = 4;
	                    spr_tutorcl.setPosition(getCocosX(140, 82), getCocosY(161, 82));
	                    spr_tutortxt[2].setVisible(false);
	                    spr_tutortxt[3].setVisible(true);
	                    spr_tutortxt[3].setPosition(getCocosX(174, mTutorRegion[3].getWidth()), getCocosY(93, mTutorRegion[3].getHeight()));
	                } else if(tutorTurn==4) {
	                	tutorTurn = 5;
	                    spr_tutorcl.setPosition(getCocosX(140, 82), getCocosY(161, 82));
	                    spr_tutortxt[3].setVisible(false);
	                    spr_tutortxt[4].setVisible(true);
	                    spr_tutortxt[4].setPosition(getCocosX(174, mTutorRegion[4].getWidth()), getCocosY(93, mTutorRegion[4].getHeight()));
	                    spr_tutorarrow.setVisible(true);
	                    spr_tutorarrow.setPosition(getCocosX(142, mArrowRegion.getWidth()), getCocosY(161, mArrowRegion.getHeight()));
	                    tutorPause = false;
	                } else if(tutorTurn==8) {
	                    if(config.soundOn) mBGM.pause();
	                    GameplayStepReturn = false;
	                    return;
	                }
	            }
	            
	        	// After a game over, a tap returns to the menu once gameOverTimer reaches 0.
	        	if(gameOver) {
	        		if(gameOverTimer<=0) {
	    	        	GameplayStepReturn = false;
	        		}
	            } else {
	                // The pause button is the top-right corner, the same area that unpauses.
	                if(location.x > 275 && location.y > 390 && !pauseOn) {
	                	pauseOn = true;
	                	spr_pause.setVisible(true);
	                	spr_pausebtn.setVisible(true);
	                	if(config.soundOn && mBGM.isPlaying()) mBGM.pause();
	                }

	                if(!slideOn) {
		            	//손님 손가락 클릭...
		                for(int i=0;i<4;i++) {
		                    // Each desk's tap area is 70 px wide from x i*78+8, in the guest band
		                    // y 285-390.
		                    if(location.y > 285 && location.y < 390 && location.x > i*78+8 && location.x < i*78+78) {
		                        if(desk[i].guestIn && desk[i].state==ST_DESK_CHECKOUT) {
		                            //손님 움직이고 돈 중가...
		                        	if(config.soundOn) mCash.play();
		                            
		                            // A son adds a heart, up to MAX_HEART. The heart is shown at
		                            // the old life index before the increment.
		                            if(desk[i].guestType==GUEST_SON && record.life<MAX_HEART) {
		                            	setNewMessage(MSG_GETLIFE, i*80+18, 380, 0);
			                            spr_heart[record.life].setVisible(true);
			                            setNewELife(178+record.life*14, 450);
		                            	if(++record.life>=MAX_HEART) record.life = MAX_HEART;
		                            }
		                            
		                            // An alien adds up to three tip blocks to the board.
		                            if(desk[i].guestType==GUEST_ALIEN) {
		                            	setNewMessage(MSG_GETMONEY, i*80+18, 380, 0);
		                            	setRandomTipblock();
		                            }

		                            desk[i].spr_door.setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+1].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+2].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+3].setVisible(false);
		                            desk[i].spr_tbar.setVisible(false);
		                            desk[i].spr_tbox.setVisible(false);
		                            desk[i].spr_ghosttag[0].setVisible(false);
		                            desk[i].spr_ghosttag[1].setVisible(false);
		                            desk[i].spr_ghosttag[2].setVisible(false);
		                            desk[i].state = ST_DESK_READY;
		                            // The desk is freed 30-89 ticks later, when its READY
		                            // countdown clears guestIn.
		                            desk[i].stateTimer = RAND(60)+30;
		                            desk[i].spr_dollar.setVisible(false);
		                            // Pigs pay 2.5 times the base and everyone else pays the base
		                            // price. Base pay by order type: 0-2 pays 5, 3-5 pays 10, 6-9
		                            // pays 15, 10-11 pays 30, 12-13 pays 40, 14-15 pays 60, 16
		                            // pays 80 and 17 pays 100. For example, a pig with order 7
		                            // pays (int)(15*2.5) = 37.
		                            float mult = desk[i].pigMul;
		                            
		                            if(desk[i].pigMul==1) {
		                                mult = 1.0f;
		                            } else if(desk[i].pigMul>1) {
		                                mult = 2.5f;
		                            }
		                            
	                                if(desk[i].orderType<=2) {
			                            record.earn_money+=(int)(5*mult);
	    	                            record.total_money+=(int)(5*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(5*mult));
	                                } else if(desk[i].orderType<=5) {
			                            record.earn_money+=(int)(10*mult);
	    	                            record.total_money+=(int)(10*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(10*mult));
	                                } else if(desk[i].orderType<=9) {
			                            record.earn_money+=(int)(15*mult);
	    	                            record.total_money+=(int)(15*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(15*mult));
	                                } else if(desk[i].orderType<=11) {
			                            record.earn_money+=(int)(30*mult);
	    	                            record.total_money+=(int)(30*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(30*mult));
	                                } else if(desk[i].orderType<=13) {
			                            record.earn_money+=(int)(40*mult);
	    	                            record.total_money+=(int)(40*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(40*mult));
	                                } else if(desk[i].orderType<=15) {
			                            record.earn_money+=(int)(60*mult);
	    	                            record.total_money+=(int)(60*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(60*mult));
	                                } else if(desk[i].orderType<=16) {
			                            record.earn_money+=(int)(80*mult);
	    	                            record.total_money+=(int)(80*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(80*mult));
	                                } else if(desk[i].orderType<=17) {
			                            record.earn_money+=(int)(100*mult);
	    	                            record.total_money+=(int)(100*mult);
	                                	setNewMessage(MSG_EARNMONEY, i*78+44, 315, (int)(100*mult));
	                                }

                                	earn_txt.setText(""+record.total_money);
                                	earn_txt.setPosition(getCocosX(160, (int)earn_txt.getWidth()), getCocosY(418, (int)earn_txt.getHeight()));
                                	
                                	// Payment can also reach the goal, so the banner check here
                                	// matches the one in checkBlockBreak.
                                	if(!missionComp && record.total_money>=record.goal_money) {
                                		missionComp = true;
                                		missionCompTimer = 60;
                                    	spr_reachgoal.setVisible(true);
	                                	if(config.soundOn) mGoalok.play();
                                	}
		                            
	                                // Collecting the tutorial order at step 7 shows the final
	                                // hint, and the next tap ends the tutorial.
	                                if(tutorialOn && tutorTurn==7) {
	                                    tutorTurn = 8;
	                                    spr_tutorcl.setVisible(false);
	                                    spr_tutortxt[5].setVisible(false);
	                                    spr_tutortxt[7].setVisible(true);
	                                    spr_tutortxt[7].setPosition(getCocosX(160, mTutorRegion[7].getWidth()), getCocosY(240, mTutorRegion[7].getHeight()));
	                                }
	                            }
	                        }
	                    }

	                    // A swap is decided on release from the larger of the horizontal and
	                    // vertical finger movement, and only if the neighbor in that direction is
	                    // on the board.
	                    if(selOn) {
	                        selOn = false;
	                        selChgDir = NO_DIR;

	                        int xx;
	                        if(prevlocx > location.x) xx = (int)(prevlocx - location.x);
	                        else xx = (int)(location.x - prevlocx);

	                        int yy;
	                        if(prevlocy > location.y) yy = (int)(prevlocy - location.y);
	                        else yy = (int)(location.y - prevlocy);

	                        // Moving the finger down (lower y) picks DOWN_DIR, toward row
	                        // selblky-1. When both distances are equal, as with a tap that does
	                        // not move, the vertical branch runs and picks UP_DIR unless the cell
	                        // is on the top row.
	                        if(xx > yy) {
	                            if(prevlocx > location.x) {
	                                if(selblkx > 0) selChgDir = LEFT_DIR;
	                            } else if(selblkx < 7) {
	                                selChgDir = RIGHT_DIR;
	                            }
	                        } else if(prevlocy > location.y) {
	                            if(selblky > 0) selChgDir = DOWN_DIR;
	                        } else if(selblky < 6) {
	                            selChgDir = UP_DIR;
	                        }

	                        restoreMoveOn = false;
	                        changeMoveOn = false;

	                        // A chosen direction starts the ten-tick swap animation. GameplayStep
	                        // does the data swap at the end of it.
	                        if(selChgDir != NO_DIR) {
	                            changeMoveOn = true;
	                            changeTimer = 10;
	                        }
	                    }
	                } else {
	                    // A full slide (knob at 150) on an idle board costs one heart and breaks
	                    // every block of the type that ordering guests need most, or the type of a
	                    // random cell when that type is missing from the board. These breaks skip
	                    // specials and tips.
	                    slideOn = false;
	                    if(slidex>=150 && !changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn && record.life>0) {
	                    	if(config.soundOn) mSlide.play();
	                    	
	                    	record.life--;
	                        spr_heart[record.life].setVisible(false);
	                        
	                        int sblType = getMaxLeftBlock();
	                        // getMaxLeftBlock returns -1 when the most needed type is missing from
	                        // the board, and a random cell's type is used instead.
	                        if(sblType==-1) {
	                        	//블록이 전혀 없다면...
	                            sblType = block_map[RAND(8)][RAND(7)].type;
	                        }
	                        
	                        boolean reorderOn = false;
	                        
	                        for(int j=0;j<7;j++) {
	                            for(int i=0;i<8;i++) {
	                                if(block_map[i][j].on && block_map[i][j].type==sblType) {
	                                    block_map[i][j].state = ST_BLOCK_BREAK;
	                                    BlockBreakingOn = true;
	                                    BlockBreakingCount = BREAKINGTIMER;

	                                    int targetDesk = processRawsCount(block_map[i][j].type);
	                                    // A negative desk from processRawsCount sends the block
	                                    // flying up with a random sideways speed and lets
	                                    // beggarEatDrops handle it; otherwise it flies to the desk
	                                    // column at x = targetDesk*80+44, y = 314.
	                                    if(targetDesk<0) {
	                                        block_map[i][j].sx = i*40+20;
	                                        block_map[i][j].sy = j*40+21;
	                                        block_map[i][j].desx = 0;
	                                        block_map[i][j].desy = 0;
	                                        block_map[i][j].spdx = (RAND(40)-20)/10.0f;
	                                        block_map[i][j].spdy = -13+RAND(5);
	                                        
	                                        beggarEatDrops(i, j);
	                                    } else {
	                                        block_map[i][j].sx = i*40+20;
	                                        block_map[i][j].sy = j*40+21;
	                                        block_map[i][j].desx = targetDesk*80+44;
	                                        block_map[i][j].desy = 314;
	                                        block_map[i][j].spdmul = RAND(10)+4;
	                                        
	                                        // These use float division, so the speed keeps its
	                                        // fraction.
	                                        block_map[i][j].spdx = (block_map[i][j].desx-block_map[i][j].sx)/(15.0f*block_map[i][j].spdmul+15.0f);
	                                        block_map[i][j].spdy = (block_map[i][j].desy-block_map[i][j].sy)/(15.0f*block_map[i][j].spdmul+15.0f);
	                                    }

	                                    block_map[i][j].spr[block_map[i][j].type].setZIndex(1);
	                                    reorderOn = true;

	                                    setNewEffectbomb(i*40+20, j*40+21);
	                                }
	                            }
	                        }
	                        
	                        if(reorderOn) mEngine.getScene().getLayer(8).sortEntities();
	                        
	                        return;
	                    }
	                }
		        }
	        }
        }
    }


	/**
	 * One game tick, run only by the gameplay timer. It moves messages and banners and handles the
	 * upgrade, clear and game-over screens with early returns. Then it runs the tutorial, slider,
	 * swap and restore animations, falling and breaking blocks, refill, guest desks, color
	 * cycling, effects, new guests and the clock, and finally advances gameTimer.
	 */
	public boolean GameplayStep() {		
		// A paused tick changes nothing, so every timer and gameTimer stand still.
		if(pauseOn) return GameplayStepReturn;
		
		int i;
		for(i=0; i<5; i++){
			if(msgInfo[i].on){
				// msgInfo.y is a screen y, so lowering it moves the message up one pixel per tick.
				// The shadow sits one pixel below and to the right.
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
			// The banner timer drops by 2 per tick, so a value of 60 shows the banner for 30
			// ticks.
			missionCompTimer -= 2;
			if(missionCompTimer <= 0)
			{
				missionCompTimer = 0;
				spr_reachgoal.setVisible(false);
			}
		}

		// Upgraded icecream list
		if(upgradeOn){
			// The upgrade screen freezes play. Its timer only drives the blinking of newly
			// unlocked names, and the method returns early below.
			upgradeTimer--;
			if(upgradeTimer <= 0){
				upgradeTimer = 0;
			}else{
				// On the last blinking tick, every unlock below openedCount among the first 18 is
				// committed as seen.
				if(upgradeTimer == 1){
					for(i=0; i<18; i++){
						if(i < record.openedCount) record.openedIcecream[i] = true;
					}
				}

				if(upgradePage == 0){
					for(i=3; i<6; i++){
						if(i < record.openedCount && !record.openedIcecream[i]){
							// New names blink with a period of 10 ticks, shown for 5 and hidden
							// for 5, while the X mark over each is removed.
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
			// Results are saved once, on the tick when the timer reaches 1. A story day also
			// raises the saved best day count.
			if(gameClearTimer == 1){
				record.save(recFile);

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
			if(gameOverTimer == 1){
				// A game over saves the best total in arcade and the best day count in story mode.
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
			// Highlights blink with a 16-tick period, visible for the first 8 ticks of each
			// period.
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
			// During a tutorial pause, gameTimer still advances so the blinking continues, but
			// nothing else runs.
			if(tutorPause){
				gameTimer++;
				return GameplayStepReturn;
			}
		}

		// Slide bar move
		if(slideOn){
			// The knob follows slidex while it is dragged.
			spr_slidebtn.setPosition(getCocosX(slidex, 34), getCocosY(400, 14));
		}else{
			// After release the knob slides back 8 px per tick; from 150 it takes exactly 15 ticks
			// to reach 30.
			if(slidex > 30){
				slidex = (int)(slidex - 8.0f);
				if(slidex < 30) slidex = 30;
				spr_slidebtn.setPosition(getCocosX(slidex, 34), getCocosY(400, 14));
			}
		}

		// Moving block
		if(changeMoveOn){
			// Each swap branch shifts the two cells' sprites by (10 - changeTimer)*4 px toward
			// each other until the data swap at 0.
			if(selChgDir == LEFT_DIR){
				changeTimer--;
				if(changeTimer <= 0){
					switchBlk(selblkx, selblky, selblkx-1, selblky);
				}else{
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
			}else if(selChgDir == RIGHT_DIR){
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
			}else if(selChgDir == UP_DIR){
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
			}else if(selChgDir == DOWN_DIR){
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
			// After the swap a match check runs. If nothing breaks, the same direction is replayed
			// as a restore, so the blocks slide back.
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
			// The restore mirrors the swap, with switchBlk at the end putting the data back.
			if(selChgDir == UP_DIR){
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
			}else if(selChgDir == DOWN_DIR){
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
			}else if(selChgDir == LEFT_DIR){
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
			}else if(selChgDir == RIGHT_DIR){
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
			// A fall takes four ticks: the sprites are drawn lower until the timer runs out, then
			// the data moves one row.
			dropdownTimer--;
			if(dropdownTimer <= 0){
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						// Scanning rows upward lets a whole stack above a gap move down one row in
						// one pass, because each moved cell leaves the one above it a gap.
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_EMPTYDOWN && !block_map[i][j-1].on){
							block_map[i][j-1].on = block_map[i][j].on;
							block_map[i][j-1].type = block_map[i][j].type;
							block_map[i][j-1].state = ST_BLOCK_READY;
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
							// Only one overlay is shown on the moved cell. The flags are copied in
							// full, but the else-if chain picks the first one set.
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
				// After a fall, more gaps lead to another fall. Otherwise the board is refilled,
				// and with nothing to refill the matches are checked. When nothing breaks, the
				// combo settles into score.
				checkBlockEmptyDown();
				if(!dropdownOn){
					checkBlockRegen();
					if(!blockRegenOn){
						checkBlockBreak();
						if(!BlockBreakingOn){
							if(comboCount > 1)
								each_score *= comboCount;
							score += each_score;
							comboCount = 0;
						}
					}
				}
			}else{
				// Falling cells are drawn 10 px lower per tick, reaching the row below as the
				// timer ends.
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_EMPTYDOWN){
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
			// When the break timer runs out, the broken cells are cleared and the cascade
			// continues.
			BlockBreakingCount--;
			if(BlockBreakingCount <= 0){
				// Pending ingredient counts are applied to the desks before the cells are cleared.
				this.processRawsNeeded();
				BlockBreakingOn = false;
				comboCount++;
				boolean seffon = false;
				boolean reorderOn = false;
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_BREAK){
							block_map[i][j].on = false;
							block_map[i][j].starOn = false;
							block_map[i][j].thunderOn = false;
							block_map[i][j].changeOn = false;
							block_map[i][j].bombOn = false;
							block_map[i][j].tipOn = false;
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
							// Blocks that flew to a desk have a nonzero desx, and a light flash
							// plays at that desk. Fly-off blocks have desx 0 and get no flash.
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
				// The cascade after a break follows the same order as after a fall: fall, refill,
				// check matches, then settle the combo.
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
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_BREAK){
							// A fly-off block rises and falls under gravity. For example, with
							// spdy -11 it climbs 11, 9, 7, 5, 3 and 1 px before falling.
							if(block_map[i][j].desy == 0){
								block_map[i][j].sy -= block_map[i][j].spdy;
								block_map[i][j].sx += block_map[i][j].spdx;
								block_map[i][j].spr[block_map[i][j].type].setPosition( 
									getCocosX( (int)block_map[i][j].sx, mFruitRegion[block_map[i][j].type].getWidth()), 
									getCocosY( (int)block_map[i][j].sy, mFruitRegion[block_map[i][j].type].getHeight()));
								block_map[i][j].spdy += 2;
							}else{
								// While the count is 15 or more, a block moves spdmul times its
								// base speed; below 15 it moves at the base speed. Together the
								// two phases reach the desk.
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
			// Refill finishes when the timer hits 0: new cells become ready at full size and the
			// board is checked for matches.
			blockRegenTimer--;
			if(blockRegenTimer <= 0){
				blockRegenOn = false;
				for(i=0; i<8; i++){
					for(int j=0; j<7; j++){
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_REGEN){
							block_map[i][j].state = ST_BLOCK_READY;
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
						if(block_map[i][j].on && block_map[i][j].state == ST_BLOCK_REGEN){
							// New cells grow as the timer falls. For example, timer 5 gives scale
							// 0.5 and timer 1 gives 0.9.
							block_map[i][j].spr[block_map[i][j].type].setScale((10.0f - blockRegenTimer) / 10.0f);
						}
					}
				}
			}
		}

		// Guest inforamtion
		for(i=0; i<4; i++){
			if(desk[i].guestIn){
				// A beggar takes one dollar every 30 ticks while ordering.
				if(desk[i].guestType == GUEST_BEGGAR && gameTimer % 30 == 29 && desk[i].state == ST_DESK_ORDER){
					record.earn_money--;
					record.total_money--;
					setNewMessage(MSG_LOSSMONEY, 40 + i*80, 326, -1);
					earn_txt.setText("" + record.total_money);
				}
				// Patience drops one unit every 30 ticks, only while the board is idle. For
				// example, a regular guest with 40 units leaves after 41 drops.
				if(gameTimer % 30 == 29 && (desk[i].state == ST_DESK_ORDER || desk[i].state == ST_DESK_ICECREAMDONE) && !dropdownOn && !BlockBreakingOn && !blockRegenOn){
					if(--desk[i].waitTimer < 0){
						if(config.soundOn){
							if(RAND(2) == 0) mLeave1.play();
							else if(RAND(2) == 0) mLeave2.play();
							else mLeave3.play();
						}
						record.life--;
						// A timeout costs a heart. A timeout at zero hearts ends the game.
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
						desk[i].state = ST_DESK_TIMEOUT; desk[i].stateTimer = 10;
						for(int k=0;k<7;k++) {
							desk[i].spr_raw[k].setVisible(false);
							desk[i].raw_txt[k].setVisible(false);
						}
						if(desk[i].orderType>=0) {
							desk[i].spr_icecream[desk[i].orderType].setVisible(false);
							desk[i].spr_icename[desk[i].orderType].setVisible(false);
						}
					}
					// The patience bar shrinks with the remaining share. For example, 20 of 40
					// units gives half height.
					desk[i].spr_tbar.setScaleY((float)desk[i].waitTimer / desk[i].waitTimerMax);
					// At a third of patience the guest turns angry. For example, 40/3 = 13 units.
					if(desk[i].waitTimer == desk[i].waitTimerMax / 3){
						if(config.soundOn){
							if(RAND(2) == 0) mAngry1.play();
							else mAngry2.play();
						}
						desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
						desk[i].spr_guest[desk[i].guestType*4 + 3].setVisible(true);
					}
				}
				// A finished ice cream shows for 30 ticks. Then the door rises with the dollar,
				// and after 10 more ticks the guest waits at checkout for a tap.
				if(desk[i].state == ST_DESK_ICECREAMDONE && --desk[i].stateTimer <= 0){
					if(config.soundOn){
						if(RAND(2) == 0) mBye1.play();
						else mBye2.play();
					}
					desk[i].state = ST_DESK_DOORUP; desk[i].stateTimer = 10;
					desk[i].spr_dollar.setVisible(true);
					if(desk[i].orderType>=0) {
						desk[i].spr_icecream[desk[i].orderType].setVisible(false);
						desk[i].spr_icename[desk[i].orderType].setVisible(false);
					}
					if(tutorialOn && tutorTurn == 6) tutorTurn = 7;
				}
				// When the door is down, the order appears: ingredient icons two per row at 33 px
				// spacing and rows 16 px apart. For example, desk 1's second icon sits at x 116, y
				// 342. The beggar's single icon is centered at 40+80*i.
				if(desk[i].state == ST_DESK_DOORDOWN){
					desk[i].stateTimer--;
					if(desk[i].stateTimer <= 0){
						desk[i].spr_door.setVisible(true);
						desk[i].state = ST_DESK_ORDER;
						int kn = 0;
						for(int k=0; k<7; k++){
							if(desk[i].rawneeded[k] > 0){
								desk[i].spr_raw[k].setVisible(true);
								if(k == 6) desk[i].spr_raw[k].setPosition( 
									getCocosX(40+80*i,mBeggarorderRegion.getWidth()),
									getCocosY(344, mBeggarorderRegion.getHeight())
								);
								else desk[i].spr_raw[k].setPosition( 
									getCocosX(kn%2*33+3+80*i,8),
									getCocosY(342 - (kn/2*16), 8)
								);
								desk[i].raw_txt[k].setVisible(true);
								desk[i].raw_txt[k].setText("x" + desk[i].rawneeded[k]);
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
						// The first order in the tutorial starts step 1 and pauses play for the
						// tap-through hints.
						if(tutorialOn && tutorTurn == 0){
							tutorTurn = 1; tutorPause = true;
							spr_tutorcl.setPosition(getCocosX(44, 82), getCocosY(388, 82));
							spr_tutorcl.setVisible(true);
							spr_tutortxt[0].setPosition(getCocosX(146, mTutorRegion[0].getWidth()), getCocosY(388,mTutorRegion[0].getHeight()));
							spr_tutortxt[0].setVisible(true);
						}
					}
				}else if(desk[i].state == ST_DESK_DOORUP || desk[i].state == ST_DESK_TIMEOUT){
					// After a timeout the guest is hidden and the desk waits 60-119 ticks before
					// it is free.
					if(--desk[i].stateTimer <= 0){
						if(desk[i].state == ST_DESK_DOORUP) desk[i].state = ST_DESK_CHECKOUT;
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
	
							desk[i].state = ST_DESK_READY;
							desk[i].stateTimer = RAND(60)+60;
						}
					}
				}else if(desk[i].state == ST_DESK_READY){
					// Counting down READY to zero frees the desk for setNewGuest.
					if(--desk[i].stateTimer <= 0){
						desk[i].guestIn = false;
					}
				}else if(desk[i].state == ST_DESK_BEGGAROUT){
					// A fed beggar leaves after 30 ticks and frees the desk at once. READY is set
					// with a new timer, but guestIn is already false.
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
						desk[i].state = ST_DESK_READY;
						desk[i].stateTimer = RAND(60)+30;
						desk[i].spr_dollar.setVisible(false);
					}
				}
			}
		}

		// Change block
		if(!changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn){
			// Color-cycling blocks change type every 15 idle ticks. The type wraps to 0 on
			// reaching BLK_STONE, so they never become stone.
			for(i=0; i<8; i++){
				for(int j=0; j<7; j++){
					if(block_map[i][j].on){
						if(block_map[i][j].changeOn){
							if(gameTimer % 15 == 14){
								block_map[i][j].spr[block_map[i][j].type].setVisible(false);
								block_map[i][j].type++;
								if(block_map[i][j].type >= BLK_STONE) block_map[i][j].type = 0;
								block_map[i][j].spr[block_map[i][j].type].setPosition(
									getCocosX( i*40 + 20, mFruitRegion[block_map[i][j].type].getWidth()),
									getCocosY( j*40 + 21, mFruitRegion[block_map[i][j].type].getHeight())
								);
								block_map[i][j].spr[block_map[i][j].type].setVisible(true);
							}
						}else if(block_map[i][j].tipOn && block_map[i][j].tipTimer > 0){
							// A new tip pops in from a larger size. For example, tipTimer 14 gives
							// scale 1+(14/15)*4, about 4.73, and 0 gives 1.
							block_map[i][j].tipTimer--;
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
					// For example, timer 15 shows frame 0 and timer 1 shows frame 7.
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
					// For example, timer 27 shows frame 0 and timer 1 shows frame 13.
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
					// The heart shrinks from 3.85 at timer 19 to 1.15 at timer 1.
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
					// For example, timer 19 shows frame 0 and timer 1 shows frame 4.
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
			// The tutorial seats exactly one guest, at tick 59. Other modes seat one every 60
			// ticks while enough time is left on the clock.
			if(gameTimer == 59){ setNewGuest(); }
		}else if(arcadeOn){
			if(gameTimer % 60 == 59 && playTimer >= 2) setNewGuest();
		}else if(gameTimer % 60 == 59 && playTimer >= 5) setNewGuest();
		// Timer
		if(gameTimer % 35 == 34){
			// Every 35 ticks the clock moves: up in arcade, down in story mode. For example, 131
			// takes 4585 ticks to reach 0.
			if(arcadeOn){
				playTimer++;
			}else{
				--playTimer;
				if(playTimer <= 0){
					playTimer = 0;
					// The day ends only at zero time with every guest gone.
					if(allGuestOut()){
						spr_respan.setVisible(true);
						res_txt.setText(record.total_money + "$");
						res_txt.setVisible(true);
						if(config.soundOn) mBGM.pause();
						// A missed goal costs a heart and the day continues. With no hearts left,
						// it is a game over.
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
							// A met goal adds a heart, up to MAX_HEART, and the day is cleared.
							if(record.life<MAX_HEART){
								spr_heart[record.life].setVisible(true);
								record.life++;
								if(record.life>=MAX_HEART) record.life = MAX_HEART;
							}
							gameClear = true;
							gameClearTimer = 30;
							spr_resft[0].setVisible(true);
							if(config.soundOn) mMSSucc.play();
						}
					}
				}
			}
			timer_txt.setText("" + playTimer);
			// The cash hint shows when only checkouts remain.
			if(this.checkLeftOnlyMoney()) spr_pickupcash.setVisible(true);
			else spr_pickupcash.setVisible(false);
		}

		// gameTimer advances only on ticks that reach here; the paused, upgrade, clear and
		// game-over paths return earlier.
		gameTimer++;
		return GameplayStepReturn;
	}

}

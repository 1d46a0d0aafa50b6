package net.privovik.icecreamdashlite;

import android.graphics.Color;
import android.graphics.Typeface;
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
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.Debug;

/**
 * Main game activity: engine setup, resource and sound loading, scene
 * creation and pause/resume handling.
 */
public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener , Constants {
	private static final int CAMERA_WIDTH = 320;
	private static final int CAMERA_HEIGHT = 480;

	private Camera mCamera;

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
	 * The array sizes fix how many frames each animation can have. For example, the 26 malpungup
	 * frames pair with 26 goal marks, and the 36 guest frames and 18 ice creams are indexed up to
	 * those bounds.
	 */
	private TextureRegion mMalpungupRegion[] = new TextureRegion[26];
	private TextureRegion mMalpungprolRegion[] = new TextureRegion[3];
	private TextureRegion mGoalmarkRegion[] = new TextureRegion[26];

	private TextureRegion mGuestRegion[] = new TextureRegion[36];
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
	private TextureRegion mFruitRegion[] = new TextureRegion[7];

	private TextureRegion mBombRegion;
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

	private int comboCount;
	private int sameBlockCount;
	private boolean comboOn;
	private int BlockBreakingCount;
	private boolean BlockBreakingOn;
	private boolean blockRegenOn;
	private int blockRegenTimer;
	private int selChgDir;
	private boolean dropdownOn;
	private int dropdownTimer;
	private int totalBreakBlocks;
	private boolean tutorPause;
	private boolean GameplayStepReturn;
	private boolean gameClear;
	private int gameClearTimer;
	private int gameOverTimer;
	private boolean gameOver;
	private boolean missionComp;
	private int missionCompTimer;
	private boolean upgradeOn;
	private int upgradePage;
	private int upgradeTimer;

	private boolean arcadeOn;
	private boolean callOn;
	private boolean fulladOn;
	private boolean gameSelectOn;

	private Sprite spr_title, spr_mainmenu, spr_mainmenu2;
	private Sprite spr_scene, spr_popup;
	private Sprite spr_on, spr_off;
	private Sprite spr_gameover;
	private Sprite spr_reachgoal;
	private Sprite spr_mission;
	private Sprite spr_tutorcl;
	private Sprite spr_tutorarrow;
	private Sprite spr_help[] = new Sprite[7];
	private Sprite spr_malpungbase;
	private Sprite spr_malpungup;
	private Sprite spr_malpungprol[] = new Sprite[3];
	private Sprite spr_goalmark[] = new Sprite[26];
	private Sprite spr_respan;
	private Sprite spr_pausebtn;
	private Sprite spr_pause;
	private Sprite spr_pickupcash;
	private Sprite spr_fullad;
	private Sprite spr_arcadelock;
	private Sprite spr_heart[] = new Sprite[10];
	private Sprite spr_resft[] = new Sprite[2];

	private Sprite spr_upgrade[] = new Sprite[4];
	private Sprite spr_upgname[] = new Sprite[18];
	private Sprite spr_upgxmark[] = new Sprite[4];

	private Sprite spr_tutortxt[] = new Sprite[8];

	private Sprite spr_slideui;
	private Sprite spr_slidebtn;
	private boolean touchReturn;

	private Text[] t_txt = new Text[5];
	private Text[] m_txt = new Text[5];
	private Text[] g_txt = new Text[5];

	private Text goal_txt;
	private ChangeableText res_txt;
	private ChangeableText earn_txt;
	private ChangeableText timer_txt;

	Message_Info[] msgInfo;

	/**
	 * The grid is 8 by 7. block_map[i][j] uses i in 0..7 and j in 0..6.
	 */
	private Map_Info block_map[][] = new Map_Info[8][7];
	private Effect_Bomb effectbomb[] = new Effect_Bomb[20];
	private Effect_Hilight elight[] = new Effect_Hilight[20];
	private Effect_Life elife[] = new Effect_Life[2];
	private Effect_Thunder ethunder[] = new Effect_Thunder[5];
	private Effect_Blow eblow[] = new Effect_Blow[5];
	private Effect_Star estar[] = new Effect_Star[5];
	private Desk_Info[] desk = new Desk_Info[4];

	private int GameMode;
	RecordData record;
	ConfigData config;
	String cfgFile;
	String recFile;

	private AdView ad;

	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;

	private int gameTimer;
	private boolean pauseOn;
	private boolean soundTip;
	private boolean soundStar;
	private boolean soundLightning;
	private boolean soundBomb;

	private int tutorTurn;
	private boolean tutorialOn;
	private int changeTimer;
	private boolean changeMoveOn;
	private int restoreTimer;
	private boolean restoreMoveOn;

	private int playTimer;

	private int score;

	private int selblkx;
	private int selblky;
	private int ctst;
	private boolean selOn;
	private int sllocx;
	private int slidex;
	private boolean slideOn;

	private int prevlocx;
	private int prevlocy;

	private int each_score;

	private Text[] hs_txt = new Text[5];
	private Text[] hs2_txt = new Text[5];

	private boolean helpshowOn=false;
	private int helppage=0;
	private boolean RankShowOn=false;
	private boolean prologOn=false;

	private boolean onLoadingRes=false;

	public IceCreamDashLite() {
		// GameMode 0 is the starting state. onPause and onResume treat GameMode 3 as active play.
		GameMode=0;
		gameTimer=0;
		msgInfo = new Message_Info[5];
		onLoadingRes = false;

		// Both stores keep a reference to this activity and are created in the constructor, so
		// they exist before onLoadResources calls config.load.
		record = new RecordData(this);
		config= new ConfigData(this);

		// These names are passed to config.load and the record store. Changing them makes
		// previously saved settings and scores unreachable.
		cfgFile="icedashLCfg.dat";
		recFile="icedashLSav.dat";
	}

	@Override
	protected int getLayoutID() {
		// This layout must contain both the render surface view and the ad view looked up in
		// onLoadComplete.
		return R.layout.xmllayoutexample;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	@Override
	public Engine onLoadEngine() {
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// Portrait mode with a ratio policy scales the fixed 320x480 camera to the screen and
		// keeps its aspect ratio. All sprite coordinates are in these camera units. Music support
		// must be enabled here, or MusicFactory cannot create the sounds.
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera).setNeedsMusic(true));
	}

	public void onLoadResources() {
		FontFactory.setAssetBasePath("font/");

		// The Arial 24px glyphs are packed into a 512x512 texture. The smaller bold 14pt font fits
		// in 256x256.
		this.mFontTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = FontFactory.createFromAsset(this.mFontTexture, this, "arial.ttf", 24, true, Color.WHITE);
		// Each font texture must be registered with the texture manager and each font with the
		// font manager before any Text can draw with it.
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);

		this.mChgFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mChgFont = new Font(this.mChgFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 14f, true,Color.WHITE);
		this.mEngine.getTextureManager().loadTexture(this.mChgFontTexture);
		this.mEngine.getFontManager().loadFont(this.mChgFont);

		// LoadPreRes runs after both fonts are loaded and before any sound is created.
		LoadPreRes();

		// Sound file names below are relative to this base path, as font names are relative to
		// "font/".
		MusicFactory.setAssetBasePath("sound/");

		// All sounds share one try block, so a failed asset load leaves that sound and every later
		// one in the list null.
		try {
			mBtn1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "btn1.ogg");
			mAngry1 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0angry1.ogg");
			mAngry2 = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0angry2.ogg");

			mBGM = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "0bgm.ogg");
			// The background track loops for as long as it plays. The other sounds are one-shot
			// effects.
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

		// When no saved config can be loaded, such as on first launch or with an unreadable file,
		// sound defaults to on and both high scores start at zero.
		if(!config.load(cfgFile)) {
			config.soundOn=true;
			config.hiscore=0;
			config.arcadescore=0;
			config.gamecleared=false;
		}

		// Every pooled object is created once here, so later code can index these arrays without
		// null checks. Their sizes are fixed: 5 messages, an 8x7 block map, 20 bomb and 20
		// highlight effects, 2 life effects, 5 each of thunder, blow and star effects, and 4
		// desks.
		for(int i=0;i<5;i++)
			msgInfo[i]=new Message_Info();

		// The first index runs over 8 and the second over 7, matching the block_map[8][7]
		// declaration.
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
		// The scene is created with 16 layers. Layer 0 holds the title and layer 1 the full-screen
		// ad, so the ad draws above the title.
		final Scene scene = new Scene(16);
        // The background is disabled, so the title sprite, drawn at full camera size, supplies the
        // whole backdrop.
        scene.setBackgroundEnabled(false);

		// The game starts with the full-screen ad visible on top of the title.
		fulladOn=true;

		spr_title = new Sprite(0, 0, mTitleRegion);
		scene.getLayer(0).addEntity(spr_title);
		spr_fullad = new Sprite(0, 0, mFullad1Region);
		scene.getLayer(1).addEntity(spr_fullad);
		// All touch input goes through this activity's onSceneTouch.
		scene.setOnSceneTouchListener(this);

		GameplayStepReturn=true;

		return scene;
	}

	public void onLoadComplete() {
		ad = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		ad = (AdView) findViewById(R.id.ad);
      	ad.loadAd(new AdRequest());
    }

	@Override
    public void onPause() {
		// The pause overlay is shown only during play (GameMode 3) while no game-over, clear or
		// upgrade screen is up, so those screens are never covered by it when the activity loses
		// focus.
		if(GameMode==3 && !gameOver && !gameClear && !upgradeOn)
		{
			pauseOn=true;
			spr_pause.setVisible(true);
			spr_pausebtn.setVisible(true);

			// The background music is paused only if sound is enabled and it is currently playing,
			// so the later resume has a paused track to continue.
			if(config.soundOn && mBGM.isPlaying())
				mBGM.pause();
		}

        // The engine's own pause runs after the game state is updated, so the overlay sprites are
        // set before rendering stops.
        super.onPause();
    }

	@Override
	public void onResume() {
		// This uses the same condition as onPause, so the overlay and music are restored only in
		// the state where onPause would have set them.
		if(GameMode==3 && !gameOver && !gameClear && !upgradeOn)
		{
			pauseOn=false;
			spr_pause.setVisible(false);
			spr_pausebtn.setVisible(false);
			if (GameMode==3 && !gameOver && !gameClear && !upgradeOn) {
				if(config.soundOn){
					// Music resumes only when sound is on. With sound off, onPause never paused
					// the track, so there is nothing to resume.
					mBGM.resume();
				}
			}
		}

        // The engine resumes after the flags are cleared, so the first frame drawn already has the
        // pause overlay hidden.
        super.onResume();
    }

}

package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

// Texture and texture-region fields, and loading of the game's image assets into their atlases.
public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants {
	
	private TextureRegion mSceneRegion;
	private TextureRegion mResultRegion;
	private TextureRegion mResultFailureRegion;
	private TextureRegion mResultSuccessRegion;
	private TextureRegion[] mFruitRegion = new TextureRegion[7];
	private TextureRegion[] mEffectBombRegion = new TextureRegion[8];
	private TextureRegion[] mEffectSBlueRegion = new TextureRegion[14];
	private TextureRegion mDollarRegion;
	private TextureRegion mTBoxRegion;
	private TextureRegion mTBarRegion;
	private TextureRegion[] mIcecreamRegion = new TextureRegion[18];
	private TextureRegion[] mNameRegion = new TextureRegion[18];
	private TextureRegion mReachedtodayRegion;
	private TextureRegion mPickupcashRegion;
	private TextureRegion mTutorCircleRegion;
	private TextureRegion mArrowRegion;
	private TextureRegion[] mTutorRegion = new TextureRegion[8];
	private TextureRegion mStarRegion;
	private TextureRegion mThunderRegion;
	private TextureRegion[] mTipRegion = new TextureRegion[5];
	private TextureRegion mBombRegion;
	private TextureRegion mBeggarorderRegion;
	
	private TextureRegion[] mHelpRegion = new TextureRegion[7];
	private TextureRegion mGameoverRegion;
	private TextureRegion mPausetipRegion;
	private TextureRegion mPopupRegion;
	private TextureRegion[] mEffectLightningRegion = new TextureRegion[2];
	private TextureRegion mArcadelockRegion;
	private TextureRegion mSlideUIRegion;
	
	private TextureRegion[] mGuestRegion = new TextureRegion[36];
	private TextureRegion mDoorRegion;
	private TextureRegion[] mEffectBlowRegion = new TextureRegion[5];
	private TextureRegion[] mEffectStarRegion = new TextureRegion[5];
	private TextureRegion[] mGoalmarkRegion = new TextureRegion[26];
	private TextureRegion mFullad1Region;
	private TextureRegion mFullad2Region;
	
	private TextureRegion mTitleRegion;
	private TextureRegion mMainmenuRegion;
	private TextureRegion mMainmenu2Region;
	private TextureRegion mOnRegion;
	private TextureRegion mOffRegion;
	
	private TextureRegion mMissionRegion;
	private TextureRegion mSlidebtnRegion;
	private TextureRegion mHeartRegion;
	private TextureRegion mPausebtnRegion;
	
	private TextureRegion mMalpungbaseRegion;
	private TextureRegion[] mMalpungprolRegion = new TextureRegion[3];
	private TextureRegion[] mMalpungupRegion = new TextureRegion[26];
	
	private org.anddev.andengine.opengl.texture.Texture mGame1Texture;
	private org.anddev.andengine.opengl.texture.Texture mGame2Texture;
	private org.anddev.andengine.opengl.texture.Texture mGame3Texture;
	private org.anddev.andengine.opengl.texture.Texture mTitleTexture;
	private org.anddev.andengine.opengl.texture.Texture mMissionTexture;
	private org.anddev.andengine.opengl.texture.Texture mMalpungTexture;
	private org.anddev.andengine.opengl.texture.Texture mMalpung2Texture;
	
	/**
	 * Every region is placed at a fixed pixel offset inside a shared atlas, so a resized image can
	 * overlap its neighbour or run past the atlas edge; check the layout when swapping assets.
	 * Asset names resolve under "grp/" because the base path is set first, before any
	 * createFromAsset call.
	 */
	public void LoadPreRes () {
		TextureRegionFactory.setAssetBasePath("grp/");
		
		mGame1Texture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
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
		
		// Bomb frames form a 4-column, 2-row grid of 57x63 cells from (321, 252); frame 8 (i=7)
		// lands at (492, 315).
		for(int i = 0; i < 8; i++) {
			mEffectBombRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_bomb" + (i + 1) + ".png", 321 + 57*(i%4), 252 + 63*(int)(i/4));
		}
		
		// Only ten of the fourteen Sblue frames fit in the two 201-pixel columns from x=622; the
		// loop stops at row 4 (y=804), and the last four are placed by hand below.
		for(int i = 0; i < 10; i++) {
			mEffectSBlueRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue" + (i + 1) + ".png", 622 + 201*(i%2), 0 + 201*(int)(i/2));
		}
		// Frames 11 to 14 fill the space left of x=622; frame 14 starts a new row at y=682.
		mEffectSBlueRegion[10] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue11.png", 0, 481);
		mEffectSBlueRegion[11] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue12.png", 201, 481);
		mEffectSBlueRegion[12] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue13.png", 402, 481);
		mEffectSBlueRegion[13] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "effect_Sblue14.png", 0, 682);
		
		mDollarRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "dollar.png", 393, 378);
		mTBoxRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tbox.png", 411, 378);
		mTBarRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tbar.png", 422, 378);
		// Ice-cream widths vary, so x offsets are listed by hand rather than stepped; the second
		// row starts at y=774.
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
		// Names are 70x12 cells, five per row from (201, 823); name18 (i=17) lands at (341, 859).
		for(int i = 0; i < 18; i++) {
			mNameRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "name" + (i + 1) + ".png", 201 + 70*(i%5), 823 + 12*(int)(i/5));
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
		// Tips stack in a single column at x=582, 31 pixels apart, so tip_5 starts at y=124.
		for(int i = 0; i < 5; i++) {
			mTipRegion[i] = TextureRegionFactory.createFromAsset(mGame1Texture, this, "tip_" + (i + 1) + ".png", 582, 0 + i*31);
		}
		mBombRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "bomb.png", 550, 171);
		mBeggarorderRegion = TextureRegionFactory.createFromAsset(mGame1Texture, this, "beggar_order.png", 549, 252);
		// The atlas is uploaded only after all its regions are created, so every region must be
		// added before this call.
		mEngine.getTextureManager().loadTextures(mGame1Texture);
		
		mGame2Texture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Help pages are spread over three atlases: 1 to 3 here, 4 to 6 on the title atlas and 7
		// on the mission atlas.
		mHelpRegion[0] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash1.png", 0, 0);
		mHelpRegion[1] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash2.png", 321, 0);
		mHelpRegion[2] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "help_icedash3.png", 642, 0);		
		mGameoverRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "gameover.png", 0, 481);		
		mPausetipRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "pausetip_ice.png", 321, 481);
		// The eighth tutorial frame goes on the second atlas, while the other seven are on the
		// first; anything drawing mTutorRegion must not assume one texture.
		mTutorRegion[7] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "tutor8.png", 639, 481);
		mPopupRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "popup_ui.png", 639, 586);
		mEffectLightningRegion[0] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "effect_lightening1.png", 963, 0);
		mEffectLightningRegion[1] = TextureRegionFactory.createFromAsset(mGame2Texture, this, "effect_lightening2.png", 0, 962);
		mArcadelockRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "arcade_lock.png", 321, 844);
		mSlideUIRegion = TextureRegionFactory.createFromAsset(mGame2Texture, this, "scene_ui.png", 321, 863);
		mEngine.getTextureManager().loadTextures(mGame2Texture);

		mGame3Texture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The first 16 guests are four sets of four frames named guestN_M; the remaining 20 are
		// guestspN_M, numbered again from 1 by subtracting 16. Both share one 8-column grid of
		// 86-pixel cells, so i=35 lands at (258, 344).
		for(int i = 0; i < 36; i++) {
			if(i < 16) {
				// For i=5, the file is guest2_2.png at (430, 0).
				mGuestRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "guest"+(int)(i/4+1)+"_"+(i%4+1)+".png", 0 + 86*(i%8), 0 + 86*(int)(i/8));
			}
			else {
				mGuestRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "guestsp"+(int)((i-16)/4+1)+"_"+((i-16)%4+1)+".png", 0 + 86*(i%8), 0 + 86*(int)(i/8));
			}
		}
		// Goal marks form a 7-column grid of 47x44 cells from (688, 75); goal26 (i=25) lands at
		// (829, 207).
		for(int i = 0; i < 26; i++) {
			mGoalmarkRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "goal"+(i+1)+".png", 688 + 47*(i%7), 75 + 44*(int)(i/7));
		}
		mDoorRegion = TextureRegionFactory.createFromAsset(mGame3Texture, this, "malpung.png", 688, 0);
		for(int i = 0; i < 5; i++) {
			// Blow frames sit side by side in 91-pixel steps on the row at y=344, below the fourth
			// guest row.
			mEffectBlowRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "effect_blow"+(i+1)+".png", 344 + i*91, 344);
		}
		for(int i = 0; i < 5; i++) {
			// Star frames are 201 pixels apart, so the fifth starts at x=804 on the 1024-wide
			// atlas.
			mEffectStarRegion[i] = TextureRegionFactory.createFromAsset(mGame3Texture, this, "effect_star"+(i+1)+".png", 0 + i*201, 435);
		}
		mFullad1Region = TextureRegionFactory.createFromAsset(mGame3Texture, this, "fullverad_icedfree1.png", 0, 526);
		mFullad2Region = TextureRegionFactory.createFromAsset(mGame3Texture, this, "fullverad_icedfree2.png", 321, 526);
		mEngine.getTextureManager().loadTextures(mGame3Texture);
		
		mTitleTexture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTitleRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "title.png", 0, 0);
		mMainmenuRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "mainmenu.png", 321, 0);
		mMainmenu2Region = TextureRegionFactory.createFromAsset(mTitleTexture, this, "mainmenu2.png", 642, 0);		
		// The sound icons sit at the bottom of the atlas, below the help pages that start at
		// y=481.
		mOnRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "on_sound.png", 0, 962);
		mOffRegion = TextureRegionFactory.createFromAsset(mTitleTexture, this, "off_sound.png", 67, 962);
		mHelpRegion[3] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash4.png", 0, 481);
		mHelpRegion[4] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash5.png", 321, 481);
		mHelpRegion[5] = TextureRegionFactory.createFromAsset(mTitleTexture, this, "help_icedash6.png", 642, 481);
		mEngine.getTextureManager().loadTextures(mTitleTexture);		
		
		// This atlas is half height, so every region here must end above y=512.
		mMissionTexture = new org.anddev.andengine.opengl.texture.Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mHelpRegion[6] = TextureRegionFactory.createFromAsset(mMissionTexture, this, "help_icedash7.png", 0, 0);		
		mMissionRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "beforestart_ice.png", 321, 0);
		mSlidebtnRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "slidebtn.png", 0, 481);	
		mHeartRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "heart.png", 35, 481);
		mPausebtnRegion = TextureRegionFactory.createFromAsset(mMissionTexture, this, "pausebtn.png", 45, 481);
		mEngine.getTextureManager().loadTextures(mMissionTexture);
		
		mMalpungTexture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMalpungbaseRegion = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_basic.png", 0, 889);
		mMalpungprolRegion[0] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog1.png", 232, 889);
		mMalpungprolRegion[1] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog2.png", 464, 889);
		mMalpungprolRegion[2] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_prolog3.png", 696, 889);
		// Only the first 15 upgrade frames fit on this atlas: a 3-column grid of 286x157 cells, so
		// i=14 lands at (572, 628), leaving the bottom band from y=889 for the base and prolog
		// images.
		for(int i = 0; i < 15; i++) {
			mMalpungupRegion[i] = TextureRegionFactory.createFromAsset(mMalpungTexture, this, "malpung_ug"+(i+1)+".png", 0 + 286 * (i%3), 0 + 157 * (int)(i/3));
		}
		mEngine.getTextureManager().loadTextures(mMalpungTexture);
		
		mMalpung2Texture = new org.anddev.andengine.opengl.texture.Texture(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Upgrade frames 16 to 26 go on a second atlas; (i-15) restarts the grid at the origin, so
		// frame 16 lands at (0, 0) and frame 26 (i=25) at (286, 471).
		for(int i = 15; i < 26; i++) {
			mMalpungupRegion[i] = TextureRegionFactory.createFromAsset(mMalpung2Texture, this, "malpung_ug"+(i+1)+".png", 0 + 286 * ((i-15)%3), 0 + 157 * (int)((i-15)/3));
		}
		mEngine.getTextureManager().loadTextures(mMalpung2Texture);
	}

}

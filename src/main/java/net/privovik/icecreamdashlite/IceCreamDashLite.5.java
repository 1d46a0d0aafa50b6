package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants{

	private Music mBGM;	
	
	private Font mFont;
	private Font mChgFont;
		
	private ChangeableText timer_txt;
	private ChangeableText earn_txt;
	private Text goal_txt;	
	private ChangeableText res_txt;
	
	private Sprite spr_pausebtn;
	private Sprite spr_pause;
	private Sprite spr_scene;
	private Sprite spr_slideui;
	private Sprite spr_slidebtn;
	private Sprite spr_heart[] = new Sprite[10];
	private Sprite spr_respan;
	private Sprite spr_resft[] = new Sprite[2];
	private Sprite spr_gameover;
	private Sprite spr_reachgoal;
	private Sprite spr_pickupcash;
	private Sprite spr_tutorcl;
	private Sprite spr_tutorarrow;
	private Sprite spr_tutortxt[] = new Sprite[8];
	
	private TextureRegion mFruitRegion[] = new TextureRegion[7];
	private TextureRegion mEffectBombRegion[] = new TextureRegion[8];
	private TextureRegion mEffectSBlueRegion[] = new TextureRegion[14];
	private TextureRegion mGuestRegion[] = new TextureRegion[36];
	private TextureRegion mIcecreamRegion[] = new TextureRegion[18];
	private TextureRegion mNameRegion[] = new TextureRegion[18];
	private TextureRegion mStarRegion;
	private TextureRegion mThunderRegion;
	private TextureRegion mTipRegion[] = new TextureRegion[5];
	private TextureRegion mBombRegion;
	private TextureRegion mHeartRegion;	
    private TextureRegion mTutorRegion[] = new TextureRegion[8];    
	private TextureRegion mSceneRegion;
	private TextureRegion mSlideUIRegion;
	private TextureRegion mSlidebtnRegion;
	private TextureRegion mPausebtnRegion;
	private TextureRegion mPausetipRegion;	
	private TextureRegion mDoorRegion;
	private TextureRegion mTBoxRegion;
	private TextureRegion mTBarRegion;
	private TextureRegion mDollarRegion;
	private TextureRegion mBeggarorderRegion;	
	private TextureRegion mEffectLightningRegion[] = new TextureRegion[2];
	private TextureRegion mEffectStarRegion[] = new TextureRegion[5];
	private TextureRegion mEffectBlowRegion[] = new TextureRegion[5];
	private TextureRegion mGameoverRegion;
	private TextureRegion mPickupcashRegion;
	private TextureRegion mResultRegion;
	private TextureRegion mResultSuccessRegion;
	private TextureRegion mResultFailureRegion;
	private TextureRegion mReachedtodayRegion;
	private TextureRegion mTutorCircleRegion;
	private TextureRegion mArrowRegion;
	
	private Map_Info block_map[][];
	private Effect_Bomb effectbomb[];
	private Effect_Hilight elight[];
	private Effect_Life elife[];
	private Effect_Thunder ethunder[];
	private Effect_Blow eblow[];
	private Effect_Star estar[];
	
	private Desk_Info desk[];
	
	private int gameTimer = 0;
		
	private boolean onLoadingRes = false;
	
	private int playTimer;
	
	private boolean pauseOn;	
	private boolean slideOn;	
	private boolean missionComp;
	private boolean gameOver;
	private boolean gameClear;
	
	private int missionCompTimer;
	
	private boolean upgradeOn;	
    private boolean BlockBreakingOn;
    private boolean blockRegenOn;
    private boolean restoreMoveOn;
    private boolean changeMoveOn;
    private boolean dropdownOn;
    private boolean arcadeOn;
    private boolean selOn;
    private boolean tutorialOn;
    private boolean tutorPause;
	
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);
	
	Message_Info msgInfo[] = new Message_Info[5];
		
	public void LoadGameplayRes()
	{		
		// Marks a load in progress for the whole build; it is cleared only on the last line, so
		// other code can tell a half-built scene from a ready one.
		onLoadingRes = true;
		int i, j, k, l;
		
		// Message slots are switched off before anything else; their text objects are created
		// again further down, so only the flag is reset here.
		for(i=0; i<5; i++)
			msgInfo[i].on = false;
		
		// The result is discarded; the call only advances the random source before the board is
		// filled.
		RAND(100);
		
		// Everything below is placed on numbered scene layers; a higher layer number is the one
		// drawn above, so result panels (10, 11) and popups (14, 15) cover the board (8, 9).
		spr_scene = new Sprite(0,0,mSceneRegion);
		mEngine.getScene().getLayer(0).addEntity(spr_scene);	
		
		spr_slideui = new Sprite(getCocosX(160, mSlideUIRegion.getWidth()),getCocosY(411, mSlideUIRegion.getHeight()),mSlideUIRegion);
		mEngine.getScene().getLayer(5).addEntity(spr_slideui);	
		
		spr_slidebtn = new Sprite(getCocosX(30, mSlidebtnRegion.getWidth()),getCocosY(400, mSlidebtnRegion.getHeight()), mSlidebtnRegion);
		mEngine.getScene().getLayer(6).addEntity(spr_slidebtn);
		slideOn = false;
		
		// Ten heart sprites are always built, 14 pixels apart starting at x 177; those at or past
		// the current life count start hidden, so a life of 3 shows hearts 0 to 2.
		for(i=0; i<10; i++)
		{
			spr_heart[i] = new Sprite(getCocosX((i*14+177),mHeartRegion.getWidth()),getCocosY(400,mHeartRegion.getHeight()),mHeartRegion);
			mEngine.getScene().getLayer(6).addEntity(spr_heart[i]);	
			if(i>=record.life) spr_heart[i].setVisible(false);
		}
		
		spr_respan = new Sprite(30, 155, mResultRegion);
		mEngine.getScene().getLayer(10).addEntity(spr_respan);	
		spr_respan.setVisible(false);
		
		spr_resft[0] = new Sprite(getCocosX(160, mResultSuccessRegion.getWidth()), getCocosY(190, mResultSuccessRegion.getHeight()), mResultSuccessRegion);
		mEngine.getScene().getLayer(11).addEntity(spr_resft[0]);	
		spr_resft[0].setVisible(false);
		spr_resft[1] = new Sprite(getCocosX(160, mResultFailureRegion.getWidth()), getCocosY(190, mResultFailureRegion.getHeight()), mResultFailureRegion);
		mEngine.getScene().getLayer(11).addEntity(spr_resft[1]);	
		spr_resft[1].setVisible(false);
		
		// The board is 8 columns by 7 rows with 40 pixel cells; cell (i, j) is centred at x =
		// i*40+20, y = j*40+21, so cell (2, 3) sits at (100, 141).
		for(i=0; i<8; i++)
		{
			for(j=0; j<7; j++)
			{				
				block_map[i][j].on = true;
				// The tutorial board is fixed, repeating every 3 rows and alternating by column,
				// so the lesson always sees the same layout; only types 0, 2, 4 and 5 appear.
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
					// On a normal board a checkerboard split keeps the two type groups apart:
					// where column and row parity match the type comes from 0 to 2, otherwise from
					// 3 to 5, so no two side-by-side cells share a type.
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
				// Every cell starts plain with no star, thunder, tip or bomb marker, whatever a
				// previous round left behind.
				block_map[i][j].state = 0;
				block_map[i][j].starOn = false;				
				block_map[i][j].thunderOn = false;
                block_map[i][j].tipOn = false;
				block_map[i][j].bombOn = false;
				
				// One sprite per fruit type, all seven, is built for every cell and hidden;
				// changing a cell's type later means switching which one is visible rather than
				// making a new sprite.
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
				// Only the sprite matching the chosen type is shown; type must stay in 0 to 6 or
				// this index goes out of the spr array.
				block_map[i][j].spr[block_map[i][j].type].setVisible(true);	
				
				// Star, thunder, bomb and tip markers share the cell centre on layer 9, one above
				// the fruit on layer 8, so a marker is drawn over its fruit.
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
	
				for(l=0; l<5; l++)
				{
					block_map[i][j].spr_tip[l] = new Sprite(0,0,mTipRegion[l]);
					mEngine.getScene().getLayer(9).addEntity(block_map[i][j].spr_tip[l]);							
					block_map[i][j].spr_tip[l].setVisible(false);						
					block_map[i][j].spr_tip[l].setPosition(getCocosX(i*40+20,mTipRegion[l].getWidth()),getCocosY(j*40+21,mTipRegion[l].getHeight()));
				}
			}
		}
		
		// Pools of 20 bomb effects and 20 highlight effects are allocated up front; the effect
		// arrays must already hold at least 20 objects each.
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
				// Highlights are placed once, 78 pixels apart from x 44 at y 361, so only the
				// first four slots fall inside a 320 pixel wide screen; the rest start off-screen.
				elight[i].spr[j].setPosition(getCocosX(i*78+44, mEffectSBlueRegion[j].getWidth()),getCocosY(361,mEffectSBlueRegion[j].getHeight()));
			}
		}
		
		// Pool sizes here (2 life, 5 thunder, 5 star, 5 blow effects) must not exceed the lengths
		// of the matching effect arrays.
		for(i=0; i<2; i++)
		{
			elife[i].on = false;
			
			elife[i].spr = new Sprite(0,0,mHeartRegion);
			mEngine.getScene().getLayer(7).addEntity(elife[i].spr);							
			elife[i].spr.setVisible(false);
		}
		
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
		
		// Four desks, one per 80 pixel slot: desk i is centred at x = i*80+40, so desk 3 sits at
		// 280.
		for(i=0; i<4; i++)
		{
			desk[i].guestIn = false;
			desk[i].state = 0;
			
			desk[i].spr_door = new Sprite(0,0, mDoorRegion);
			mEngine.getScene().getLayer(5).addEntity(desk[i].spr_door);	
			desk[i].spr_door.setPosition(getCocosX(i*80+40,mDoorRegion.getWidth()),getCocosY(326,mDoorRegion.getHeight()));
			desk[i].spr_door.setVisible(false);		
			
			// All 36 guest images are made per desk and hidden; which guest shows is decided by
			// visibility elsewhere.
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
			// Scale centre at the bottom of the box and bar, so scaling them grows them from their
			// base.
			desk[i].spr_tbox.setScaleCenter(0.5f, mTBoxRegion.getHeight());			
			
			desk[i].spr_tbar = new Sprite(0,0, mTBarRegion);
			mEngine.getScene().getLayer(4).addEntity(desk[i].spr_tbar);	
			desk[i].spr_tbar.setPosition(getCocosX(i*80+72,mTBarRegion.getWidth()),getCocosY(380,mTBarRegion.getHeight()));
			desk[i].spr_tbar.setVisible(false);			
			desk[i].spr_tbar.setScaleCenter(0.5f, mTBarRegion.getHeight());
			
			// Order slots 0 to 5 reuse the fruit images at 40 percent scale; slot 6 uses the
			// beggar order image at full size.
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
				// The count text is created with the widest expected value "x99" so its measured
				// size is used to place it; a longer value would spill past that spot.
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
		
		
		// Arcade rounds start the timer at 0; story rounds get 151 if total money has reached
		// 60000, otherwise 131.
		if(arcadeOn) playTimer = 0;		
		else
		{
			if(record.total_money>=60000) playTimer = 151;
			else playTimer = 131;
		}		
		
        // Two trailing spaces reserve room in the changeable text for a wider value later.
        String temps = playTimer+"  ";
		timer_txt = new ChangeableText(0, 0, mChgFont, temps);
		timer_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(timer_txt);	
		timer_txt.setPosition(getCocosX(58, (int)timer_txt.getWidth()),getCocosY(418,(int)timer_txt.getHeight()));
        
		record.earn_money = 0;
		// Created with "100000" so the text buffer holds six digits, then the real total is shown;
		// the position is taken from the width of the text actually set.
		earn_txt = new ChangeableText(0, 0, mChgFont, "100000");
		earn_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(earn_txt);
		earn_txt.setText(record.total_money+"");
		earn_txt.setPosition(getCocosX(160, (int)earn_txt.getWidth()), getCocosY(418,(int)earn_txt.getHeight()));
		
		temps = record.goal_money+"";
		// Arcade has no goal, so dashes are shown in its place.
		if(arcadeOn) temps = "---";
		
		goal_txt = new Text(0, 0, mChgFont, temps);
		goal_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(10).addEntity(goal_txt);	
		goal_txt.setPosition(getCocosX(257, (int)goal_txt.getWidth()), getCocosY(418,(int)goal_txt.getHeight()));	
		
		// The result text is measured from a five digit placeholder and stays hidden until the
		// round ends.
		res_txt = new ChangeableText(0, 0, mFont, "10000");
		res_txt.setColor(0, 0, 0);
		mEngine.getScene().getLayer(11).addEntity(res_txt);	
		res_txt.setPosition(getCocosX(197, (int)res_txt.getWidth()), getCocosY(258,(int)res_txt.getHeight()));	
		res_txt.setVisible(false);
		
		for(i=0; i<5; i++)
		{
			msgInfo[i].on = false;
			// Each message has two copies of the same text, one black and one white, on the top
			// layer.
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
		
		// Tutorial sprites are created only in tutorial mode; outside it these fields keep
		// whatever they held before and must not be used.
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
		
		gameClear = false;
		
		// All play state flags are cleared last, after every sprite exists, so nothing acts on a
		// half-built scene.
		upgradeOn = false;		
        selOn = false;
        BlockBreakingOn = false;
        blockRegenOn = false;
        restoreMoveOn = false;
        changeMoveOn = false;
        dropdownOn = false;
        missionComp = false;
		
		gameTimer = 0;
		
		// Music starts only when the sound setting is on.
		if(config.soundOn) mBGM.play();

		onLoadingRes = false;
	}
	
}

package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants
{
	private boolean GameplayStepReturn;
	
    // ===========================================================
    // Fields
    // ===========================================================
    
	//For Configuration
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);
    String recFile = "icedashLSav.dat";
    
    private Music mBGM;
    private Music mBtn1;
    private Music mUpgrade;
    private Music mCash;
    private Music mSlide;
    private Music mGoalok;
    
    private Sprite[] spr_heart = new Sprite[10];
    private Sprite[] spr_upgrade = new Sprite[4];
    private Sprite spr_pause, spr_pausebtn, spr_tutorcl, spr_reachgoal, spr_tutorarrow;
    private Sprite[] spr_tutortxt = new Sprite[8];

	private TextureRegion mArrowRegion;
    private TextureRegion mTutorRegion[] = new TextureRegion[8];
	
	private int GameMode = 0;

	private int upgradePage, upgradeTimer, tutorTurn;
	private boolean pauseOn, missionComp, upgradeOn, tutorPause, tutorialOn;
	private int gameOverTimer, missionCompTimer, gameClearTimer;
	private boolean gameClear, gameOver;
	
    private boolean slideOn, selOn, changeMoveOn, restoreMoveOn, dropdownOn, blockRegenOn, BlockBreakingOn;
    private int slidex, sllocx, selblkx, selblky, selChgDir, prevlocx, prevlocy, changeTimer, BlockBreakingCount;
    private ChangeableText timer_txt, earn_txt;
    private Map_Info block_map[][];
    private Desk_Info desk[];
    
    public void ccTouchesBegan(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;
     
		if(!gameClear && !gameOver && !pauseOn) {
	        // A touch in the lower-left strip starts the life slide; slidex starts at 30 and grows
	        // with rightward drag.
	        if(location.x < 80 && location.y >= 390 && location.y < 480) {
	    		slideOn = true;
	    		slidex = 30;
	    		sllocx = (int)location.x;
	        }

	        // Any swap still in progress is stopped before a new touch can select a block.
	        stopChangeBlock();

	        if(tutorialOn) {
		        // During the tutorial only block (3,3) can be picked, and only at step 5, so the
		        // player follows the shown arrow.
		        if(tutorTurn==5 && location.x > 123 && location.x < 163 && location.y > 124 && location.y < 164) {
		            if(block_map[3][3].on) {
		                // A new pick is refused while any swap, restore, drop, break or regrow
		                // animation runs, so the grid is never changed twice at once.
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
		                // Grid hit-test: block (i,j) is centred at (i*40+20, j*40+21) and covers a
		                // 40-pixel cell offset 17 pixels up and left of that centre; e.g. column 0
		                // spans x 3..43. Edges are exclusive, so a touch exactly on a cell border
		                // selects nothing.
		                if(location.x > i*40+20-17 && location.x < (i+1)*40+20-17 && location.y > j*40+21-17 && location.y < (j+1)*40+21-17) {
		                    if(block_map[i][j].on) {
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

    public void ccTouchesMoved(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;

		if(!gameClear && !gameOver && !pauseOn && slideOn) {
	        slidex += (location.x - sllocx);
	        sllocx = (int)location.x;

	        // The slide is capped at 150, the value that triggers it on release; dragging left can
	        // make it smaller.
	        if(slidex>=150) slidex = 150;
		}
    }
    
    public void ccTouchesEnded(float x, float y)
    {
        CGPoint location = new CGPoint();
        location.x = x;
        location.y = y;

        if(pauseOn) {
	        if(location.x > 275 && location.y > 390) {
	        	pauseOn = false;
	        	spr_pause.setVisible(false);
	        	spr_pausebtn.setVisible(false);
	        	// Music resumes only in game mode 3 while play is still active and the upgrade
	        	// screen is closed.
	        	if(GameMode==3 && !gameOver && !gameClear && !upgradeOn)
	        		if(config.soundOn) mBGM.resume();
	        }
        } else {
	        if(upgradeOn) {
	        	// Upgrade screen taps are ignored until upgradeTimer counts down, so the opening
	        	// tap cannot skip it.
	        	if(upgradeTimer<=0) {
			        if(location.x > 110 && location.x < 214 && location.y < 60) {
			    		spr_upgrade[0].setVisible(false);
			    		spr_upgrade[1].setVisible(false);
			    		spr_upgrade[2].setVisible(false);
			    		spr_upgrade[3].setVisible(false);
			    		
			        	// The middle button closes all four upgrade pages, moves to the next day
			        	// and ends gameplay.
			        	record.day++;
	    	            GameplayStepReturn = false;
			        } else if(location.x < 110 && location.y < 60) {
			        	if(config.soundOn) mBtn1.play();
			    		spr_upgrade[upgradePage].setVisible(false);
			    		// Page index is clamped to 0..3 so the arrows never step past the four
			    		// upgrade sprites.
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
	        	if(gameClearTimer<=0) {
	        		// After a clear, the record is saved and the upgrade screen opens if upgradeOn
	        		// is set; otherwise the day advances directly.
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
	                    // Step 5 lifts the tutorial pause so the player can drag the highlighted
	                    // block at cell (3,3).
	                    tutorPause = false;
	                } else if(tutorTurn==8) {
	                    if(config.soundOn) mBGM.pause();
	                    GameplayStepReturn = false;
	                    return;
	                }
	            }
	            
	        	if(gameOver) {
	        		if(gameOverTimer<=0) {
	    	        	GameplayStepReturn = false;
	        		}
	            } else {
	                // The pause button shares the bottom-right zone used to unpause, so one tap
	                // toggles only one way per release.
	                if(location.x > 275 && location.y > 390 && !pauseOn) {
	                	pauseOn = true;
	                	spr_pause.setVisible(true);
	                	spr_pausebtn.setVisible(true);
	                	if(config.soundOn && mBGM.isPlaying()) mBGM.pause();
	                }

	                // Guest taps and block swipes are handled only when the release does not end a
	                // slide.
	                if(!slideOn) {
		            	//손님 손가락 클릭...
		                for(int i=0;i<4;i++) {
		                    if(location.y > 285 && location.y < 390 && location.x > i*78+8 && location.x < i*78+78) {
		                        if(desk[i].guestIn && desk[i].state==5) {
		                            //손님 움직이고 돈 중가...
		                        	if(config.soundOn) mCash.play();
		                            
		                            // Only guest type 5 restores a life, and only below the cap of
		                            // 10; the heart at the old count is shown before the count is
		                            // raised, so the index stays within 0..9.
		                            if(desk[i].guestType==5 && record.life<10) {
		                            	setNewMessage(3, i*80+18, 380, 0);
			                            spr_heart[record.life].setVisible(true);
			                            setNewELife(178+record.life*14, 450);
		                            	if(++record.life>=10) record.life = 10;
		                            }
		                            
		                            if(desk[i].guestType==8) {
		                            	setNewMessage(4, i*80+18, 380, 0);
		                            	setRandomTipblock();
		                            }

		                            desk[i].spr_door.setVisible(false);
		                            // Each guest type owns four consecutive sprites starting at
		                            // guestType*4, all hidden when the guest leaves.
		                            desk[i].spr_guest[desk[i].guestType*4].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+1].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+2].setVisible(false);
		                            desk[i].spr_guest[desk[i].guestType*4+3].setVisible(false);
		                            desk[i].spr_tbar.setVisible(false);
		                            desk[i].spr_tbox.setVisible(false);
		                            desk[i].spr_ghosttag[0].setVisible(false);
		                            desk[i].spr_ghosttag[1].setVisible(false);
		                            desk[i].spr_ghosttag[2].setVisible(false);
		                            desk[i].state = 0;
		                            // The desk goes back to empty state 0 and waits 30..89 ticks
		                            // before the next guest.
		                            desk[i].stateTimer = RAND(60)+30;
		                            desk[i].spr_dollar.setVisible(false);
		                            float mult = desk[i].pigMul;
		                            
		                            // Any pigMul above 1 is paid at a flat 2.5x, never its own
		                            // value; pigMul below 1 is used as is.
		                            if(desk[i].pigMul==1) {
		                                mult = 1.0f;
		                            } else if(desk[i].pigMul>1) {
		                                mult = 2.5f;
		                            }
		                            
	                                // Base pay rises with orderType: 0..2 gives 5, up to 17 gives
	                                // 100. An orderType above 17 earns nothing but the pay message
	                                // code below still runs.
	                                if(desk[i].orderType<=2) {
			                            // Pay is truncated to int after multiplying; e.g. 5 * 2.5
			                            // = 12.5 gives 12.
			                            record.earn_money+=(int)(5*mult);
	    	                            record.total_money+=(int)(5*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(5*mult));
	                                } else if(desk[i].orderType<=5) {
			                            record.earn_money+=(int)(10*mult);
	    	                            record.total_money+=(int)(10*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(10*mult));
	                                } else if(desk[i].orderType<=9) {
			                            record.earn_money+=(int)(15*mult);
	    	                            record.total_money+=(int)(15*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(15*mult));
	                                } else if(desk[i].orderType<=11) {
			                            record.earn_money+=(int)(30*mult);
	    	                            record.total_money+=(int)(30*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(30*mult));
	                                } else if(desk[i].orderType<=13) {
			                            record.earn_money+=(int)(40*mult);
	    	                            record.total_money+=(int)(40*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(40*mult));
	                                } else if(desk[i].orderType<=15) {
			                            record.earn_money+=(int)(60*mult);
	    	                            record.total_money+=(int)(60*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(60*mult));
	                                } else if(desk[i].orderType<=16) {
			                            record.earn_money+=(int)(80*mult);
	    	                            record.total_money+=(int)(80*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(80*mult));
	                                } else if(desk[i].orderType<=17) {
			                            record.earn_money+=(int)(100*mult);
	    	                            record.total_money+=(int)(100*mult);
	                                	setNewMessage(1, i*78+44, 315, (int)(100*mult));
	                                }

                                	String temps = ""+record.total_money;
                                	earn_txt.setText(temps);
                                	earn_txt.setPosition(getCocosX(160, (int)earn_txt.getWidth()), getCocosY(418, (int)earn_txt.getHeight()));
                                	
                                	// The goal banner and sound fire once; missionComp stays set
                                	// so later payments skip this.
                                	if(!missionComp && record.total_money>=record.goal_money) {
                                		missionComp = true;
                                		missionCompTimer = 60;
                                    	spr_reachgoal.setVisible(true);
	                                	if(config.soundOn) mGoalok.play();
                                	}
		                            
	                                // Serving a guest ends tutorial step 7 and shows the final
	                                // tutorial text; the next tap then leaves via step 8.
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

	                    if(selOn) {
	                        selOn = false;
	                        selChgDir = 5;

	                        int xx;
	                        if(prevlocx > location.x) xx = (int)(prevlocx - location.x);
	                        else xx = (int)(location.x - prevlocx);

	                        int yy;
	                        if(prevlocy > location.y) yy = (int)(prevlocy - location.y);
	                        else yy = (int)(location.y - prevlocy);

	                        // Swipe direction: 1 down, 2 left, 3 up, 4 right, 5 none
	                        if(xx > yy) {
	                            if(prevlocx > location.x) {
	                                if(selblkx > 0) selChgDir = 2;
	                            } else if(selblkx < 7) {
	                                selChgDir = 4;
	                            }
	                        } else if(prevlocy > location.y) {
	                            if(selblky > 0) selChgDir = 3;
	                        } else if(selblky < 6) {
	                            selChgDir = 1;
	                        }

	                        restoreMoveOn = false;
	                        changeMoveOn = false;

	                        // A real direction starts a 10-step swap animation; any earlier swap
	                        // or restore flag was cleared just above.
	                        if(selChgDir != 5) {
	                            changeMoveOn = true;
	                            changeTimer = 10;
	                        }
	                    }
	                } else {
	                    slideOn = false;
	                    // The slide only fires once dragged a full 150 pixels, no block animation
	                    // is running, and at least one life remains; the life is spent before the
	                    // heart sprite at the new index is hidden, so life must be 1..10 here.
	                    if(slidex>=150 && !changeMoveOn && !restoreMoveOn && !dropdownOn && !BlockBreakingOn && !blockRegenOn && record.life>0) {
	                    	if(config.soundOn) mSlide.play();
	                    	
	                    	record.life--;
	                        spr_heart[record.life].setVisible(false);
	                        
	                        int sblType = getMaxLeftBlock();
	                        if(sblType==-1) {
	                        	//블록이 전혀 없다면...
	                            sblType = block_map[RAND(8)][RAND(7)].type;
	                        }
	                        
	                        boolean reorderOn = false;
	                        
	                        for(int j=0;j<7;j++) {
	                            for(int i=0;i<8;i++) {
	                                if(block_map[i][j].on && block_map[i][j].type==sblType) {
	                                    block_map[i][j].state = 1;
	                                    BlockBreakingOn = true;
	                                    BlockBreakingCount = 30;

	                                    int rawCount = processRawsCount(block_map[i][j].type);
	                                    // A negative count from processRawsCount sends the block
	                                    // flying up with a random sideways speed and lets
	                                    // beggarEatDrops handle it; otherwise it flies to the desk
	                                    // column at x = rawCount*80+44, y = 314.
	                                    if(rawCount<0) {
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
	                                        block_map[i][j].desx = rawCount*80+44;
	                                        block_map[i][j].desy = 314;
	                                        block_map[i][j].spdmul = RAND(10)+4;
	                                        
	                                        // Speed is distance divided by (15*spdmul + 15)
	                                        // frames, so spdmul 4..13 gives 75..210 frames; e.g.
	                                        // from x 20 to x 44 with spdmul 4 moves 24/75 = 0.32
	                                        // px per frame.
	                                        block_map[i][j].spdx = (block_map[i][j].desx-block_map[i][j].sx)/(15.0f*block_map[i][j].spdmul+15.0f);
	                                        block_map[i][j].spdy = (block_map[i][j].desy-block_map[i][j].sy)/(15.0f*block_map[i][j].spdmul+15.0f);
	                                    }

	                                    // Flying blocks are raised to Z index 1 and layer 8 is
	                                    // re-sorted once after the loop, only if any block was
	                                    // marked.
	                                    block_map[i][j].spr[block_map[i][j].type].setZIndex(1);
	                                    reorderOn = true;

	                                    setNewEffectbomb(i*40+20, j*40+21);
	                                }
	                            }
	                        }
	                        
	                        if(reorderOn) mEngine.getScene().getLayer(8).sortEntities();
	                        
	                        // Return right after the slide so this release is not also treated as
	                        // a block swipe or a guest tap.
	                        return;
	                    }
	                }
		        }
	        }
        }
    }
    
}

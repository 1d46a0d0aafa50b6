package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants {

	private boolean tutorialOn;
	private int playTimer;
	private boolean arcadeOn;
	private Music mHello1, mHello2;
	private TextureRegion[] mEffectLightningRegion = new TextureRegion[2];
	private TextureRegion[] mEffectStarRegion = new TextureRegion[5];
	private TextureRegion[] mEffectBlowRegion = new TextureRegion[5];
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);

	private int upgradePage;
	private Sprite[] spr_upgname = new Sprite[18];
	private Sprite[] spr_upgxmark = new Sprite[4];

	private Effect_Bomb[] effectbomb; 
	/**
	 * Picks an order type for a new guest from how many ice creams are unlocked; the result
	 * indexes the order table in setNewGuest.
	 */
	public int getOrder() {
		int res, canorder = 0;
		for (int i = 0; i<26; i++) {
			if (record.openedIcecream[i]) canorder ++;
		}
		// Unlocked count sets how many order types can be drawn, e.g. openedCount 4 or 5 gives 6
		// (types 0-5), 25 or more gives 18 (types 0-17); the canorder counted by the loop above is
		// overwritten here.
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
			// Past five types, 65% of draws skip the three starter types: with canorder 9 that
			// branch yields RAND(6)+3, i.e. types 3-8, else any of 0-8.
			if (RAND(100) < 65) res = RAND(canorder-3)+3; else res = RAND(canorder)+0;
		} else { res = RAND(canorder)+0; }
		return res;
	}
	/**
	 * Effects come from fixed pools; when every slot is on, the request is dropped silently.
	 * Timers count two ticks per animation frame, e.g. 8 frames give 16.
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
	private Effect_Hilight[] elight;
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
	private Effect_Life[] elife; 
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
	private Effect_Thunder[] ethunder;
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
			// One bolt is placed at the given x with y fixed at 140, the other at x fixed at 160
			// with the given y, so the pair crosses at the target.
			ethunder[ei].spr[0].setPosition(getCocosX(x,mEffectLightningRegion[0].getWidth()), getCocosY(140,mEffectLightningRegion[0].getHeight()));
			ethunder[ei].spr[0].setVisible(true);
			ethunder[ei].spr[1].setPosition(getCocosX(160,mEffectLightningRegion[1].getWidth()), getCocosY(y,mEffectLightningRegion[1].getHeight()));
			ethunder[ei].spr[1].setVisible(true);
		}
	}
	private Effect_Blow[] eblow; 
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
				// All frames are hidden first so a reused slot does not keep frames from its last
				// run visible.
				eblow[ei].spr[i].setVisible(false);
			}
			eblow[ei].spr[0].setVisible(true);
		}
	}
	private Effect_Star[] estar; 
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
	private Desk_Info[] desk; 
	/**
	 * True while fewer than two special guests (type 4 and up) are seated; caps how many can be on
	 * screen together.
	 */
	public boolean NotEnoughSGuest() {
		int cnt = 0; boolean res = true;
		for (int i=0; i<4; i++) {
			if (desk[i].guestIn) {
				if (desk[i].guestType >= 4) cnt++;
			}
		}
		if (cnt >= 2) res = false;
		return res;
	}
	/**
	 * Seats a new guest at the first empty desk of four; does nothing when all are full.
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
			desk[gi].state = 1;
			// State 1 with this timer starts the arrival phase of the new guest.
			desk[gi].stateTimer = 10*1;
			for (int i=0;i<7;i++) {
				desk[gi].rawneeded[i] = 0;
				desk[gi].rawcount[i] = 0;
			}
			desk[gi].orderType = getOrder();
			// The tutorial always uses order 0 so the first customer stays simple.
			if (tutorialOn) desk[gi].orderType = 0;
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
			// A special guest (type 4 and up) is tried 15% of the time, and only while fewer than
			// two are seated; at openedCount 9 or less the roll still yields a regular type 0-3.
			if (RAND(100) < 15 && NotEnoughSGuest()) {
				if (record.openedCount <= 9) desk[gi].guestType = RAND(4);
				else if (record.openedCount <= 13) {
					desk[gi].guestType = 4;
				} else if (record.openedCount <= 17) {
					if (RAND(2) == 0) desk[gi].guestType = 4; else desk[gi].guestType = 5;
				} else if (record.openedCount <= 19) {
					switch(RAND(3)) {
					case 0: desk[gi].guestType = 4; break;
					case 1: desk[gi].guestType = 5; break;
					case 2: desk[gi].guestType = 7; break;
					}
				} else if (record.openedCount <= 23) {
					switch(RAND(4)) {
					case 0: desk[gi].guestType = 4; break;
					case 1: desk[gi].guestType = 5; break;
					case 2: desk[gi].guestType = 7; break;
					case 3: desk[gi].guestType = 6; break;
					}
				} else {
					switch(RAND(5)) {
					case 0: desk[gi].guestType = 4; break;
					case 1: desk[gi].guestType = 5; break;
					case 2: desk[gi].guestType = 7;	break;
					case 3: desk[gi].guestType = 6; break;
					case 4: desk[gi].guestType = 8; break;
					}
				}
			} else {
				desk[gi].guestType = RAND(4);
			}
			// Each guest type owns four consecutive sprites in spr_guest, so type t starts at t*4;
			// guestType must stay below 9 to fit the 36 sprites hidden above.
			desk[gi].spr_guest[desk[gi].guestType*4].setVisible(true);
			desk[gi].spr_tbox.setVisible(true);
			desk[gi].spr_tbar.setVisible(true);
			desk[gi].spr_tbar.setScale(1.0f);
			if (desk[gi].guestType == 5 || desk[gi].guestType == 8) desk[gi].waitTimerMax = 20*1;
			else if (desk[gi].guestType == 7) desk[gi].waitTimerMax = 20*8 ;
			else desk[gi].waitTimerMax = 20*2 ; 
			// In arcade mode the patience shrinks with play time, e.g. a base of 40 at playTimer
			// 200 loses 40/5 = 8 and becomes 32; integer division truncates each cut.
			if (arcadeOn) {
				if (playTimer >= 20*6) {
					if (playTimer < 20*9) desk[gi].waitTimerMax -= desk[gi].waitTimerMax/10;
					else if (playTimer < 20*12) desk[gi].waitTimerMax -= desk[gi].waitTimerMax/5;
					else if (playTimer < 20*15) desk[gi].waitTimerMax -= desk[gi].waitTimerMax*3/10;
					else if (playTimer < 20*18) desk[gi].waitTimerMax -= desk[gi].waitTimerMax*4/10;
					else desk[gi].waitTimerMax -= desk[gi].waitTimerMax/2;
				}
			}
			// Set after the arcade cut so the bar starts full at the reduced maximum.
			desk[gi].waitTimer = desk[gi].waitTimerMax; 
			if (desk[gi].guestType == 4) desk[gi].pigMul = 2; else desk[gi].pigMul =1;
			// Type 4 doubles every requirement, e.g. order 3 becomes 6 of slot 0 and 2 of slot 5;
			// types 7 and 6 clear this again below.
			for (int i=0;i<7;i++) desk[gi].rawneeded[i] = desk[gi].rawneeded[i]*desk[gi].pigMul;
			// Type 7 takes no ice cream order: orderType -1 and zeroed needs, with ghostWeak 1 or
			// 2 choosing which tag sprite is shown.
			if (desk[gi].guestType == 7) {
				desk[gi].ghostWeak = RAND(2)+1;
				desk[gi].orderType = -1;
				for (int i=0;i<7;i++) {
					desk[gi].rawneeded[i] = 0;
					desk[gi].rawcount[i] = 0;
				}
				desk[gi].spr_ghosttag[desk[gi].ghostWeak].setVisible(true);
			}
			if (desk[gi].guestType == 6) {
				desk[gi].orderType = -1;
				for (int i=0;i<7;i++) {
					desk[gi].rawneeded[i] = 0;
					desk[gi].rawcount[i] = 0;
				}
				// Type 6 needs only slot 6, between 20 and 30 units.
				desk[gi].rawneeded[6] = 20+RAND(11) ; 
			}
			if (config.soundOn) {
				if (desk[gi].guestType == 0 || desk[gi].guestType == 2) mHello1.play(); 
				else mHello2.play();
			}
		}
	}
	public boolean allGuestOut() {
		boolean res = true;
		for (int i=0; i<4; i++) {
			if (desk[i].guestIn) res = false;
		}
		return res;
	}
	/**
	 * Shows one page of upgrade names; locked entries get an x mark placed on a 2-column grid, 142
	 * apart across and 140 down.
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
					spr_upgxmark[i-3].setPosition(getCocosX((i-3)%2*142 +90,68),getCocosY(305 -((i-3)/2*140),69));
				}
			}
			// Page 0 has only three entries (3-5), so the fourth grid cell is always marked.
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
	 * True only once the clock has run out and every seated guest is in state 5; an empty shop
	 * returns false.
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
					if (desk[i].guestIn && desk[i].state != 5) res = false;
				}
			}
		}
		return res;
	}
}

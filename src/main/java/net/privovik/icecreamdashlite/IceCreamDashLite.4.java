package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

public class IceCreamDashLite extends LayoutGameActivity implements
		Scene.IOnSceneTouchListener, Constants
{

	/* ===========================================================
	 * Fields
	 * =========================================================== */

	private TextureRegion mHelpRegion[] = new TextureRegion[7];
	private Sprite spr_help[] = new Sprite[7];
	
	private TextureRegion mPopupRegion;
	private Sprite spr_popup;
	
	private TextureRegion mMissionRegion;
	private Sprite spr_mission;

	private TextureRegion mArcadelockRegion;
	private Sprite spr_arcadelock;

	private TextureRegion mMalpungbaseRegion;
	private Sprite spr_malpungbase;
	private TextureRegion mMalpungupRegion[] = new TextureRegion[26];
	private Sprite spr_malpungup;

	/* 미션에만 필요 */
	private TextureRegion mMalpungprolRegion[] = new TextureRegion[3];
	private Sprite spr_malpungprol[] = new Sprite[3];
	private TextureRegion mGoalmarkRegion[] = new TextureRegion[26];
	private Sprite spr_goalmark[] = new Sprite[26];
	private Text t_txt[] = new Text[5];
	private Text m_txt[] = new Text[5];
	private Text g_txt[] = new Text[5];

	private TextureRegion mMainmenuRegion;
	private TextureRegion mMainmenu2Region;

	private TextureRegion mOnRegion;
	private TextureRegion mOffRegion;

	private TextureRegion mFullad2Region;

	private Sprite spr_mainmenu;
	private Sprite spr_mainmenu2;

	private Sprite spr_on;
	private Sprite spr_off;

	private Sprite spr_fullad;

	private Music mDay;
	private Music mUpgrade;

	private Font mFont;
	private Font mChgFont;
	private Text hs_txt[] = new Text[5];
	private Text hs2_txt[] = new Text[5];

	/* ===========================================================
	 * Methods
	 * =========================================================== */
	
	public void LoadMainmenuRes()
	{
		spr_mainmenu = new Sprite(0, 0, mMainmenuRegion);
		spr_mainmenu2 = new Sprite(0, 0, mMainmenu2Region);
		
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
		
		// Only one of the on and off sprites is visible at a time, matching config.soundOn.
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

		for (i = 0; i < 7; i++)
		{
			spr_help[i] = new Sprite(0, 0, mHelpRegion[i]);
			mEngine.getScene().getLayer(5).addEntity(spr_help[i]);
			spr_help[i].setVisible(false);
		}
		
		spr_popup = new Sprite( 60, 183, mPopupRegion);
		mEngine.getScene().getLayer(3).addEntity(spr_popup);
		spr_popup.setVisible(false);
		
		for (i = 0; i < 5; i++)
		{
			hs_txt[i] = new Text(0, 0, mChgFont, "Day REC : "+ config.hiscore + " Days", HorizontalAlign.CENTER);
			hs_txt[i].setColor(0, 0, 0);
			mEngine.getScene().getLayer(5).addEntity(hs_txt[i]);
			hs_txt[i].setVisible(false);
		}
		
		// The five copies are offset by one pixel left, right, up and down and drawn in black,
		// with a green copy in the middle. Together they make an outlined text. The green one is
		// added last, so it draws on top.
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

		spr_arcadelock = new Sprite(62, 318, mArcadelockRegion);
		mEngine.getScene().getLayer(6).addEntity(spr_arcadelock);
		spr_arcadelock.setVisible(false);
		gameSelectOn = false;
		
		helpshowOn = false;
		// Help paging restarts at page 1 each time the menu is loaded.
		helppage = 1;
	}
	
	private boolean helpshowOn = false;
	private int helppage = 0;
	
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

		// The help sprites are detached here, but the array entries are kept. LoadMainmenuRes
		// recreates them anyway.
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
		
		// spr_arcadelock is not set to null after removal, unlike the other menu sprites.
		mEngine.getScene().getLayer(6).removeEntity(spr_arcadelock);
		System.gc();
	}
	
	private boolean prologOn = false;
	
	public void LoadMissionRes()
	{
		// Day 1 sets a fixed goal. The prolog is shown only in a normal game that is not the
		// tutorial.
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
				if (tutorialOn)
					prologOn = false;
				else
					prologOn = true;
			}
		}
		else
		{
			// From day 2 on, the goal is current money plus 70-119% of the last day's earnings,
			// since RAND(50) + 70 spans that range if RAND(n) yields 0..n-1. For example, total
			// 1000 and earn 200 with RAND giving 30 gives 1000 + 200 * 100 / 100 = 1200.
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
		
		// Same outline trick as the menu texts. Centering uses each Text's own width, so it has to
		// run after the text is created.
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
		
		// Arcade mode has no money goal to show, so a placeholder is displayed instead of the
		// 100000 set above.
		String temps = (String)(record.goal_money + "$");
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
		
		// The prolog sprites exist only on day 1. RemoveMissionRes checks record.day the same way,
		// so day must not change between load and remove.
		if (record.day == 1)
		{
			spr_malpungprol[0] = new Sprite(0, 0, mMalpungprolRegion[0]);
			mEngine.getScene().getLayer(3).addEntity(spr_malpungprol[0]);
			spr_malpungprol[0].setPosition
			(getCocosX(125, mMalpungprolRegion[0].getWidth()),
					getCocosY(344, mMalpungprolRegion[0].getHeight()));
			// The first prolog frame starts visible only when the prolog runs. The other two
			// always start hidden.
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

		// Money thresholds for the 26 goal marks, in ascending order. Index i unlocks when
		// total_money reaches chktm[i], so this table must stay as long as mGoalmarkRegion and
		// mMalpungupRegion.
		int[] chktm = new int[]
		{ 100, 300, 600, 1000, 2000, 3000, 4500, 6000, 7500, 10000, 12500, 15000, 17500, 20000, 25000, 30000, 35000, 40000, 45000, 50000, 55000, 60000, 70000, 80000, 90000, 100000 };
		
		// Only the one bracket that contains total_money can match. openedCount is raised to that
		// bracket's index + 1 and never lowered, so a drop in money keeps earlier unlocks.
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
				// The last threshold has no upper bound, so any total of 100000 or more opens all
				// 26.
				if (record.total_money >= chktm[i])
				{
					if (record.openedCount <= i)
						record.openedCount = i + 1;
				}
			}
		}

		for (i = 0; i < 26; i++)
		{
			spr_goalmark[i] = new Sprite(0, 0, mGoalmarkRegion[i]);
			mEngine.getScene().getLayer(3).addEntity(spr_goalmark[i]);
			// The goal marks form rows of 3, 4, 4, 5, 5 and 5 (26 in all), each 44 apart starting
			// at x 25. Rows run from y 252 down to 82 in steps of 34. For example, i = 8 is the
			// second mark of the third row, at x 69 and y 184.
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

			// Opened marks are hidden, so only the goals not yet reached stay covered.
			if (i < record.openedCount)
				spr_goalmark[i].setVisible(false);
		}
		
		// ctst records the screen state. It is 1 for plain, 2 when an upgrade sprite is shown and
		// 3 when the full ad is shown. The ad check comes later, so 3 overrides 2.
		ctst = 1;
		
		// Only the first newly unlocked ice cream is announced per visit, because of the break.
		// Any others are shown on later visits, since each is marked opened as it is shown.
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

		spr_fullad = new Sprite(0, 0, mFullad2Region);
		mEngine.getScene().getLayer(15).addEntity(spr_fullad);
		
		// At 4500 or more money the full ad covers the mission screen on layer 15, which sits
		// above everything else added here.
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

		// spr_malpungup is only created when an ice cream was newly opened, so it may be null
		// here.
		if (spr_malpungup != null)
		{
			mEngine.getScene().getLayer(4).removeEntity(spr_malpungup);
			spr_malpungup = null;
		}
		
		mEngine.getScene().getLayer(15).removeEntity(spr_fullad);
		spr_fullad = null;
		System.gc();
	}
	
	/* ===========================================================
	 * Variables
	 * =========================================================== */
	
	private boolean tutorialOn;
	
	private int ctst;
	private boolean gameSelectOn;
	private boolean arcadeOn;
	
	/**
	 * record and config are created together with the activity. Everything above reads them, so
	 * they must be loaded before any Load method runs.
	 */
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);
}

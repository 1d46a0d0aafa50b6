package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

/**
 * Activity that runs the board, the four desks and the earnings. block_map is indexed [column
 * 0..7][row 0..6], and a cell's screen centre is x = col*40+20, y = row*40+21. For example, cell
 * (3,2) sits at (140,101).
 */
public class IceCreamDashLite extends LayoutGameActivity implements
        Scene.IOnSceneTouchListener, Constants {

    // ===========================================================
    // Fields
    // ===========================================================
    private boolean missionComp;
    private int missionCompTimer;

    private boolean BlockBreakingOn;
    private int BlockBreakingCount;

    private boolean blockRegenOn;
    private int blockRegenTimer;

    private boolean dropdownOn;
    private int dropdownTimer;

    private int playTimer;

    private int sameBlockCount;
    private int totalBreakBlocks;
    private boolean soundStar;
    private boolean soundLightning;
    private boolean soundBomb;
    private boolean soundTip;

    private int comboCount;

    private Map_Info[][] block_map;
    private Desk_Info[] desk;

    private ChangeableText earn_txt;

    private Sprite spr_reachgoal;

    private Music mBlockbreak;
    private Music mBomb;
    private Music mGoalok;
    private Music mLightning;
    private Music mStar;
    private Music mTip;

    private TextureRegion mBombRegion;
    private TextureRegion mStarRegion;
    private TextureRegion mThunderRegion;
    private TextureRegion[] mFruitRegion = new TextureRegion[7];
    private TextureRegion[] mTipRegion = new TextureRegion[5];

    RecordData record = new RecordData(this);
    ConfigData config = new ConfigData(this);

    public boolean chkWaitingGuests() {
        boolean res = false;

        // While playTimer is positive, this counts as guests waiting whatever the desks hold.
        if (playTimer > 0)
            return true;

        // Only desks 0..3 are checked, and a desk counts only when it has a guest and its state is
        // 3 or less.
        for (int i = 0; i < 4; i++) {
            if (desk[i].guestIn) {
                if (desk[i].state <= 3)
                    res = true;
            }
        }

        return res;
    }

    /**
     * Clears the change flag on every occupied block. Matches are re-run only when at least one
     * flag was actually cleared, so an idle call breaks nothing.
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
     * Two passes break runs of three or more equal blocks: the first goes horizontally row by row,
     * the second vertically column by column. A block in both a row run and a column run is
     * handled in both passes. The state != 1 test stops the second pass from giving it a new
     * flight path.
     */
    public void checkBlockBreak() {
        int i, j;
        boolean reorderOn;

        reorderOn = false;

        // The sound flags are reset first so that only specials broken in this call choose the
        // extra sound.
        soundBomb = false;
        soundLightning = false;
        soundStar = false;
        soundTip = false;

        for (j = 0; j < 7; j++) {
            for (i = 0; i < 8; i++) {
                if (block_map[i][j].on) {
                    // Type 6 never starts a run here.
                    if (block_map[i][j].type != 6) {
                        sameBlockCount = 0;
                        getSameRight(i, j);
                        // sameBlockCount counts the equal neighbours after the first block, so a
                        // value of 2 means a run of 3. k runs over the first block plus those
                        // neighbours.
                        if (sameBlockCount >= 2) {
                            for (int k = 0; k <= sameBlockCount; k++) {
                                BlockBreakingOn = true;
                                BlockBreakingCount = 30;
                                if (block_map[i + k][j].state != 1) {
                                    int qq = processRawsCount(block_map[i + k][j].type);
                                    // A negative result sends the block flying off with a random
                                    // horizontal spread and upward speed, and beggarEatDrops
                                    // handles it. Otherwise the block flies to desk qq.
                                    if (qq < 0) {
                                        block_map[i + k][j].sx = ((i + k) * 40) + 20;
                                        block_map[i + k][j].sy = (j * 40) + 21;
                                        block_map[i + k][j].desx = 0;
                                        block_map[i + k][j].desy = 0;
                                        block_map[i + k][j].spdx = (RAND(40) - 20) / 10.0f;
                                        block_map[i + k][j].spdy = -13 + RAND(5);
                                        beggarEatDrops(i + k, j);
                                    } else {
                                        block_map[i + k][j].sx = ((i + k) * 40) + 20;
                                        block_map[i + k][j].sy = ((j) * 40) + 21;
                                        block_map[i + k][j].desx = (qq * 80) + 44;
                                        block_map[i + k][j].desy = 314;
                                        block_map[i + k][j].spdmul = RAND(10) + 4;
                                        block_map[i + k][j].spdx = (block_map[i + k][j].desx - block_map[i + k][j].sx)
                                                / ((block_map[i + k][j].spdmul * 15) + 15);
                                        block_map[i + k][j].spdy = (block_map[i + k][j].desy - block_map[i + k][j].sy)
                                                / ((block_map[i + k][j].spdmul * 15) + 15);
                                    }
                                }
                                // State 1 marks the block as breaking. The count further down
                                // relies on it to decide whether anything broke.
                                block_map[i + k][j].state = 1;
                                // The star flag is cleared before sameblockKills runs, so the star
                                // fires only once.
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
                                    // Tip bonus by level: 0→2, 1→5, 2→10, 3→20, 4→30. Any other
                                    // level pays 0.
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
                                    setNewMessage(1, ((i + k) * 40) + 20, (j * 40) + 21, bns);
                                }
                                // Raising the z-index only takes effect after the sortEntities
                                // call at the end of this method, which is why reorderOn is set
                                // here.
                                block_map[i + k][j].spr[block_map[i + k][j].type].setZIndex(1);
                                reorderOn = true;
                                setNewEffectbomb(((i + k) * 40) + 20, (j * 40) + 21);
                            }
                        }
                    }
                }
            }
        }

        // This pass mirrors the horizontal one, with the run extending down the column (j+k)
        // instead.
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != 6) {
                        sameBlockCount = 0;
                        getSameDown(i, j);
                        if (sameBlockCount >= 2) {
                            for (int k = 0; k <= sameBlockCount; k++) {
                                BlockBreakingOn = true;
                                BlockBreakingCount = 30;
                                if (block_map[i][j + k].state != 1) {
                                    int qq = processRawsCount(block_map[i][j + k].type);
                                    if (qq < 0) {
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
                                        block_map[i][j + k].desx = (qq * 80) + 44;
                                        block_map[i][j + k].desy = 314;
                                        block_map[i][j + k].spdmul = RAND(10) + 4;
                                        block_map[i][j + k].spdx = (block_map[i][j + k].desx - block_map[i][j + k].sx)
                                                / ((block_map[i][j + k].spdmul * 15) + 15);
                                        block_map[i][j + k].spdy = (block_map[i][j + k].desy - block_map[i][j + k].sy)
                                                / ((block_map[i][j + k].spdmul * 15) + 15);
                                    }
                                }
                                block_map[i][j + k].state = 1;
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
                                    setNewMessage(1, (i * 40) + 20, ((j + k) * 40) + 21, bns);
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

        // The count covers every occupied block in state 1, including ones already breaking before
        // this call. That means the sounds and the payout can also fire when this call found no
        // new run.
        totalBreakBlocks = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on)
                    if (block_map[i][j].state == 1)
                        totalBreakBlocks++;
            }
        }

        if (totalBreakBlocks > 0) {
            // Only one special sound plays per break, in priority order: star, then lightning,
            // then bomb, then tip.
            if (config.soundOn) {
                mBlockbreak.play();
                if (soundStar)
                    mStar.play();
                else if (soundLightning)
                    mLightning.play();
                else if (soundBomb)
                    mBomb.play();
                else if (soundTip)
                    mTip.play();
            }

            // The combo payout is made only while guests are waiting or playTimer is running.
            if (chkWaitingGuests()) {
                int ccbn = 1;
                // The combo multiplier is capped at 8 from a comboCount of 3 onward.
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
                // The money text is re-centred on x=160, y=418 after each change, because its
                // width grows with the number of digits.
                setNewMessage(1, 80 * 2, 140, ccbn);
                String temps = "" + record.total_money;
                earn_txt.setText(temps);
                earn_txt.setPosition(getCocosX(80 * 2, (int) earn_txt.getWidth()),
                        getCocosY(418, (int) earn_txt.getHeight()));

                // missionComp makes the goal banner and sound happen once only, even though
                // total_money keeps rising.
                if (!missionComp && record.total_money >= record.goal_money) {
                    missionComp = true;
                    // The banner timer is set to 60 ticks.
                    missionCompTimer = 2 * 30;
                    spr_reachgoal.setVisible(true);

                    if (config.soundOn) {
                        mGoalok.play();
                    }
                }
            }
        }

        if (reorderOn) {
            // Layer 8 must be re-sorted so that the raised z-index of the breaking blocks takes
            // effect.
            mEngine.getScene().getLayer(8).sortEntities();
        }
    }

    // 빈블록들 떨어지고
    public void checkBlockEmptyDown() {
        int i, j, k;

        // Any occupied block that has an empty cell anywhere below it in its column is marked as
        // falling (state 9). Row 6 is never tested as a gap, because no rows lie beyond it.
        dropdownOn = false;

        for (i = 0; i < 8; i++) {
            for (j = 0; j < 6; j++) {
                if (!block_map[i][j].on) {
                    for (k = j + 1; k < 7; k++) {
                        if (block_map[i][k].on) {
                            block_map[i][k].state = 9; // falling down
                            dropdownOn = true;
                            // The drop timer restarts at 4 whenever any block is marked as
                            // falling.
                            dropdownTimer = 2 * 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Refills every empty cell with a new block. The new block starts at scale 0.1 in state 2, and
     * all of its specials are cleared before at most one is rolled.
     */
    public void checkBlockRegen() {
        int i, j;
        int wsp;

        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (!block_map[i][j].on) {
                    block_map[i][j].on = true;

                    // Type 6 can appear only once openedCount exceeds 7, and then only with a 10%
                    // chance. Otherwise the type is one of 0..5.
                    if (record.openedCount <= 7) {
                        block_map[i][j].type = 0 + RAND(6);
                    } else if (RAND(100) < 10) {
                        block_map[i][j].type = 0 + RAND(7);
                    } else
                        block_map[i][j].type = 0 + RAND(6);
                    block_map[i][j].state = 2;

                    block_map[i][j].spr[block_map[i][j].type]
                            .setPosition(getCocosX(((i) * 40) + 20, (int) mFruitRegion[block_map[i][j].type]
                                    .getWidth()), getCocosY(((j) * 40) + 21,
                                    (int) mFruitRegion[block_map[i][j].type].getHeight()));
                    block_map[i][j].spr[block_map[i][j].type].setScale(0.1f);
                    block_map[i][j].spr[block_map[i][j].type].setVisible(true);
                    // 새로 들어오는 블럭은 전부 끄고 시작
                    block_map[i][j].starOn = false;
                    block_map[i][j].changeOn = false;
                    block_map[i][j].thunderOn = false;
                    block_map[i][j].tipOn = false;
                    block_map[i][j].bombOn = false;

                    // Each new block has a 10% chance of receiving exactly one special, and type 6
                    // never gets one. With openedCount at 2 or below, wsp stays -1 and nothing is
                    // added.
                    if (RAND(100) < 10 && block_map[i][j].type != 6) // 노무스 블럭은 액션없다
                    {
                        // 하나에 무조건 하나밖에 걸리지않는다
                        wsp = -1;
                        // The specials on offer grow with openedCount. Up to 4 it is bomb only; up
                        // to 11, bomb or tip; up to 15, bomb, tip or change; up to 21, thunder is
                        // added as well; beyond that, star is added too.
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
                                        .setPosition(getCocosX(((i) * 40) + 20, (int) mStarRegion
                                                .getWidth()), getCocosY(((j) * 40) + 21,
                                                (int) mStarRegion.getHeight()));
                                block_map[i][j].spr_star.setVisible(true);
                                break;
                            case 1:
                                block_map[i][j].thunderOn = true;
                                block_map[i][j].spr_thunder.setPosition(getCocosX(((i) * 40) + 20,
                                        (int) mThunderRegion.getWidth()), getCocosY(((j) * 40) + 21,
                                        (int) mThunderRegion.getHeight()));
                                block_map[i][j].spr_thunder.setVisible(true);
                                break;
                            case 2:
                                block_map[i][j].tipOn = true;
                                // Tips created on refill get levels 1..4, while setRandomTipblock
                                // can also give level 0.
                                block_map[i][j].tipLevel = RAND(4) + 1; // 1 - 4
                                block_map[i][j].tipTimer = 0;
                                // Every tip level is positioned using the size of mTipRegion[0].
                                block_map[i][j].spr_tip[block_map[i][j].tipLevel]
                                        .setPosition(getCocosX(((i) * 40) + 20, (int) mTipRegion[0]
                                                .getWidth()), getCocosY(((j) * 40) + 21,
                                                (int) mTipRegion[0].getHeight()));
                                block_map[i][j].spr_tip[block_map[i][j].tipLevel].setVisible(true);
                                break;
                            case 3:
                                // The change flag has no sprite of its own.
                                block_map[i][j].changeOn = true;
                                break;
                            case 4:
                                block_map[i][j].bombOn = true;
                                block_map[i][j].spr_bomb.setPosition(getCocosX(((i) * 40) + 20,
                                        (int) mBombRegion.getWidth()), getCocosY(((j) * 40) + 21,
                                        (int) mBombRegion.getHeight()));
                                block_map[i][j].spr_bomb.setVisible(true);
                                break;
                        }
                    }

                    blockRegenOn = true;
                    // Each refilled cell resets the regen timer to 10.
                    blockRegenTimer = 10;
                }
            }
        }
    }

    // 팁 달기
    public void setRandomTipblock() {
        int i, j, canTipCount;
        int[] wblk = new int[3];

        canTipCount = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != 6) {
                        // The second pass must use exactly the same filter as this one. Otherwise
                        // the picked index numbers would point at different blocks.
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

        wblk[0] = RAND(canTipCount);
        wblk[1] = RAND(canTipCount);
        wblk[2] = RAND(canTipCount);

        canTipCount = 0;
        for (i = 0; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                if (block_map[i][j].on) {
                    if (block_map[i][j].type != 6) {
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
                                                        .setPosition(getCocosX(((i) * 40) + 20,
                                                                (int) mTipRegion[0].getWidth()),
                                                                getCocosY(((j) * 40) + 21,
                                                                        (int) mTipRegion[0]
                                                                                .getHeight()));
                                                block_map[i][j].spr_tip[block_map[i][j].tipLevel]
                                                        .setVisible(true);
                                                // Tips placed here start with tipTimer 15, whereas
                                                // tips created on refill start at 0.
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
        int i, j;
        int res, resn;
        int[] raws = new int[7];

        for (i = 0; i < 7; i++) {
            raws[i] = 0;
        }

        // Only desks with a guest in state 2 add to the demand, and only block types 0..5 can be
        // needed.
        for (i = 0; i < 4; i++) {
            if (desk[i].guestIn) {
                if (desk[i].state == 2) {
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
        // Ties go to the lower type. With no demand at all the result stays type 0, which is
        // returned if any cell holds type 0.
        for (i = 1; i < 7; i++) {
            if (raws[i] > resn) {
                resn = raws[i];
                res = i;
            }
        }

        boolean chk = false;
        // The board check looks at every cell's type, whether the cell is occupied or not. The
        // break leaves only the inner loop, so the scan carries on through the remaining columns.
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
}

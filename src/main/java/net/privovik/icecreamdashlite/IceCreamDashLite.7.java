package net.privovik.icecreamdashlite;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener, Constants {

	// ===========================================================
	// Fields
	// ===========================================================

	private Map_Info[][] block_map;
	private Desk_Info[] desk;

	private TextureRegion mTutorCircleRegion;

	private TextureRegion[] mTutorRegion = new TextureRegion[8];
	private Sprite spr_tutorcl;

	private Sprite spr_tutorarrow;

	private Music mIcedone;

	RecordData record = new RecordData(this);

	ConfigData config = new ConfigData(this);

	private int tutorTurn;
	private boolean soundBomb;
	private boolean soundLightning;
	private boolean soundTip;
	private boolean soundStar;

	private boolean tutorialOn;
	private Sprite[] spr_tutortxt = new Sprite[8];

	// ===========================================================
	// Methods
	// ===========================================================

	public void beggarEatDrops(int x, int y) {
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn && desk[i].state == 2 && (desk[i].guestType == 6)) {

				// Cells are 40 pixels wide; the start point is the cell centre, e.g. cell (2, 3)
				// starts at (100, 141).
				block_map[x][y].sx = x * 40 + 20;
				block_map[x][y].sy = y * 40 + 21;

				// Desks sit 80 pixels apart on a fixed row: desk 0 at x 44, desk 3 at x 284.
				block_map[x][y].desx = i * 80 + 44;
				block_map[x][y].desy = 314;

				// spdmul is 4 to 13, so the flight takes (spdmul * 15) + 15 steps, from 75 to 210.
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
						String temps = "x" + desk[i].rawneeded[6];
						desk[i].raw_txt[6].setText(temps);
					}
				}

				if (desk[i].rawneeded[6] > 0) {
					chk = false;
				}

				// The order is complete once no type 6 raw is left; state 7 then runs for 30
				// ticks.
				if (chk) {
					if (config.soundOn) {
						mIcedone.play();
					}
					desk[i].spr_raw[6].setVisible(false);
					desk[i].raw_txt[6].setVisible(false);
					desk[i].state = 7;
					desk[i].stateTimer = 30;
				}
				// Only one desk takes each drop.
				break;
			}
		}
	}

	/**
	 * Returns the index of the desk that accepted one drop of type tp, or -1 if no waiting desk
	 * still needs it; type 6 always returns -1 so it never counts toward an order here.
	 */
	public int processRawsCount(int tp) {
		int res = -1;
		int[] ordi = { 0, 1, 2, 3 };
		int tmp;
		if (tp == 6) {
			return res;
		}

		// Sorts desk indices by waitTimer ascending, so the desk with the smallest waitTimer is
		// offered the drop first; ties keep their index order.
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
			if (desk[ordi[i]].guestIn && desk[ordi[i]].state == 2) {
				if (desk[ordi[i]].rawcount[tp] < desk[ordi[i]].rawneeded[tp]) {

					// Only rawcount is raised here; rawneeded is settled later in
					// processRawsNeeded, so a desk accepts no more drops than it still needs.
					desk[ordi[i]].rawcount[tp]++;
					res = ordi[i];
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Applies the drops counted by processRawsCount to each waiting desk, updates the "xN" labels,
	 * and marks an order complete once all seven raw types reach zero. guestType 7 desks are
	 * skipped because they take no raws.
	 */
	public void processRawsNeeded() {
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn && desk[i].state == 2) {

				if (desk[i].guestType == 7) {
					continue;
				}

				boolean chk = true;
				for (int k = 0; k < 7; k++) {
					if (desk[i].rawcount[k] > 0) {
						// rawcount never exceeds rawneeded (see processRawsCount), so rawneeded
						// stays at zero or above.
						desk[i].rawneeded[k] -= desk[i].rawcount[k];
						desk[i].rawcount[k] = 0;

						if (desk[i].rawneeded[k] == 0) {
							// set invisible
							desk[i].raw_txt[k].setVisible(false);
							desk[i].spr_raw[k].setVisible(false);
						} else {
							String temps = "x" + desk[i].rawneeded[k];
							desk[i].raw_txt[k].setText(temps);
						}
					}

					if (desk[i].rawneeded[k] > 0) {
						chk = false;
					}
				}
				if (chk) {
					if (config.soundOn) {
						mIcedone.play();
					}
					// State 3 with a 30 tick timer follows a finished order; all raw sprites are
					// hidden and the ordered ice cream is shown.
					desk[i].state = 3;
					desk[i].stateTimer = 30;

					for (int k = 0; k < 7; k++) {
						desk[i].spr_raw[k].setVisible(false);
						desk[i].raw_txt[k].setVisible(false);
					}
					// A negative orderType has no ice cream sprite to show.
					if (desk[i].orderType >= 0) {
						desk[i].spr_icecream[desk[i].orderType].setVisible(true);
					}

					// In the tutorial, finishing the first order moves the tutorial from step 5 to
					// step 6.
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
	 * Clears every live block of type tp on the 8 x 7 grid. Blocks already in state 1 are not sent
	 * again, but their power-ups still fire.
	 */
	public void sameblockKills(int tp) {
		soundStar = true;
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 8; i++) {
				if (block_map[i][j].on) {
					if (block_map[i][j].type == tp) {

						if (block_map[i][j].state != 1) {

							int qq = processRawsCount(block_map[i][j].type);
							// No desk needs this type, so the block is flung upward with a random
							// sideways speed of -2.0 to 1.9 instead of flying to a desk.
							if (qq < 0) {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = (float) (0);
								block_map[i][j].desy = (float) (0);

								block_map[i][j].spdx = (float) (RAND(40) - 20) / (float) 10;
								block_map[i][j].spdy = (float) -13 + RAND(5);
								beggarEatDrops(i, j);

							} else {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = qq * 80 + 44;
								block_map[i][j].desy = 314;

								block_map[i][j].spdmul = RAND(10) + 4;
								block_map[i][j].spdx = (float) ((block_map[i][j].desx - block_map[i][j].sx) / ((block_map[i][j].spdmul * 15) + 15));
								block_map[i][j].spdy = (float) ((block_map[i][j].desy - block_map[i][j].sy) / ((block_map[i][j].spdmul * 15) + 15));
							}
						}

						// State 1 marks the block as cleared; the recursive kills below check it
						// so a block is sent only once.
						block_map[i][j].state = 1;

						// Each power-up flag is cleared before its handler recurses, which stops
						// chains from firing the same cell forever.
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
							int bns = 0;
							// Tip value by level: 2, 5, 10, 20 and 30; any other level earns 0.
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
							setNewMessage(1, i * 40 + 20, j * 40 + 21, bns);
						}

						// Raises the cleared sprite above the board while it flies.
						block_map[i][j].spr[block_map[i][j].type].setZIndex(1);

						setNewEffectbomb(i * 40 + 20, j * 40 + 21);

					}
				}
			}
		}
		// 0 is the weakness code for a star clear; a ghost whose ghostWeak is 0 leaves.
		ghostOut(0);
	}

	/**
	 * Clears the whole column x and then the whole row y. Cell (x, y) is visited twice, but the
	 * second visit skips the launch because its state is already 1.
	 */
	public void crossKills(int x, int y) {
		soundLightning = true;
		block_map[x][y].thunderOn = false;
		block_map[x][y].spr_thunder.setVisible(false);

		for (int j = 0; j < 7; j++) {
			if (block_map[x][j].on) {
				if (block_map[x][j].state != 1) {
					int qq = processRawsCount(block_map[x][j].type);
					if (qq < 0) {
						block_map[x][j].sx = x * 40 + 20;
						block_map[x][j].sy = j * 40 + 21;

						block_map[x][j].desx = (float) (0);
						block_map[x][j].desy = (float) (0);

						block_map[x][j].spdx = (float) (RAND(40) - 20) / (float) 10;
						block_map[x][j].spdy = (float) (RAND(5) + -13);
						// Unwanted type 6 blocks are not fed to the beggar here, unlike in
						// sameblockKills.
						if (block_map[x][j].type != 6) {
							beggarEatDrops(x, j);
						}
					} else {
						block_map[x][j].sx = x * 40 + 20;
						block_map[x][j].sy = j * 40 + 21;

						block_map[x][j].desx = qq * 80 + 44;
						block_map[x][j].desy = 314;

						block_map[x][j].spdmul = RAND(10) + 4;
						block_map[x][j].spdx = (float) ((block_map[x][j].desx - block_map[x][j].sx) / ((block_map[x][j].spdmul * 15) + 15));
						block_map[x][j].spdy = (float) ((block_map[x][j].desy - block_map[x][j].sy) / ((block_map[x][j].spdmul * 15) + 15));
					}
				}

				block_map[x][j].state = 1;

				if (block_map[x][j].starOn) {
					block_map[x][j].starOn = false;
					block_map[x][j].spr_star.setVisible(false);
					setNewEStar(x * 40 + 20, j * 40 + 21);
					// A star inside the blast clears every block of its type, which can recurse
					// back into crossKills or bombKills.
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
					setNewMessage(1, x * 40 + 20, j * 40 + 21, bns);
				}

				block_map[x][j].spr[block_map[x][j].type].setZIndex(1);
				setNewEffectbomb(x * 40 + 20, j * 40 + 21);
			}
		}

		for (int i = 0; i < 8; i++) {
			if (block_map[i][y].on) {
				if (block_map[i][y].state != 1) {
					int qq = processRawsCount(block_map[i][y].type);
					if (qq < 0) {
						block_map[i][y].sx = i * 40 + 20;
						block_map[i][y].sy = y * 40 + 21;

						block_map[i][y].desx = (float) (0);
						block_map[i][y].desy = (float) (0);

						block_map[i][y].spdx = (float) (RAND(40) - 20) / (float) 10;
						block_map[i][y].spdy = (float) (RAND(5) + -13);

						if (block_map[i][y].type != 6) {
							beggarEatDrops(i, y);
						}
					} else {
						block_map[i][y].sx = i * 40 + 20;
						block_map[i][y].sy = y * 40 + 21;

						block_map[i][y].desx = qq * 80 + 44;
						block_map[i][y].desy = 314;

						block_map[i][y].spdmul = RAND(10) + 4;
						block_map[i][y].spdx = (float) ((block_map[i][y].desx - block_map[i][y].sx) / ((block_map[i][y].spdmul * 15) + 15));
						block_map[i][y].spdy = (float) ((block_map[i][y].desy - block_map[i][y].sy) / ((block_map[i][y].spdmul * 15) + 15));
					}
				}

				block_map[i][y].state = 1;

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
					setNewMessage(1, i * 40 + 20, y * 40 + 21, bns);
				}

				block_map[i][y].spr[block_map[i][y].type].setZIndex(1);

				setNewEffectbomb(i * 40 + 20, y * 40 + 21);
			}
		}
		// 1 is the weakness code for lightning.
		ghostOut(1);
	}

	/**
	 * Clears the 3 x 3 square around (x, y); cells outside the 8 x 7 grid are skipped by the range
	 * test, so edge bombs clear fewer cells.
	 */
	public void bombKills(int x, int y) {
		soundBomb = true;
		// The flag is cleared first so a neighbouring bomb's recursion does not detonate this one
		// again.
		block_map[x][y].bombOn = false;
		block_map[x][y].spr_bomb.setVisible(false);

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 7; j++) {
				if ((i >= (x - 1)) && (i <= (x + 1)) && (j >= (y - 1)) && (j <= (y + 1))) {
					if (block_map[i][j].on) {
						if (block_map[i][j].state != 1) {

							int qq = processRawsCount(block_map[i][j].type);
							if (qq < 0) {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = (float) (0);
								block_map[i][j].desy = (float) (0);

								block_map[i][j].spdx = (float) (RAND(40) - 20) / (float) 10;
								block_map[i][j].spdy = (float) (-13 + RAND(5));
								if (block_map[i][j].type != 6) {
									beggarEatDrops(i, j);
								}
							} else {
								block_map[i][j].sx = i * 40 + 20;
								block_map[i][j].sy = j * 40 + 21;

								block_map[i][j].desx = qq * 80 + 44;
								block_map[i][j].desy = 314;

								block_map[i][j].spdmul = RAND(10) + 4;
								block_map[i][j].spdx = ((block_map[i][j].desx - block_map[i][j].sx) / ((block_map[i][j].spdmul * 15) + 15));
								block_map[i][j].spdy = ((block_map[i][j].desy - block_map[i][j].sy) / ((block_map[i][j].spdmul * 15) + 15));
							}
						}

						block_map[i][j].state = 1;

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
							setNewMessage(1, i * 40 + 20, j * 40 + 21, bns);
						}

						block_map[i][j].spr[block_map[i][j].type].setZIndex(1);

						setNewEffectbomb(i * 40 + 20, j * 40 + 21);
					}
				}
			}
		}
		// 2 is the weakness code for a bomb.
		ghostOut(2);
	}

	/**
	 * Removes each seated ghost (guestType 7) whose ghostWeak matches mm. The desk goes back to
	 * state 0 and waits 60 to 119 ticks.
	 */
	public void ghostOut(int mm) {
		for (int i = 0; i < 4; i++) {
			if (desk[i].guestIn == true) {
				if (desk[i].guestType == 7) {
					if (mm == desk[i].ghostWeak) {
						// set invisible all
						desk[i].spr_door.setVisible(false);
						// Each guest type owns four consecutive sprites starting at guestType * 4;
						// for a ghost these are indices 28 to 31.
						desk[i].spr_guest[desk[i].guestType * 4].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 1].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 2].setVisible(false);
						desk[i].spr_guest[desk[i].guestType * 4 + 3].setVisible(false);
						desk[i].spr_tbar.setVisible(false);
						desk[i].spr_tbox.setVisible(false);
						desk[i].spr_ghosttag[0].setVisible(false);
						desk[i].spr_ghosttag[1].setVisible(false);
						desk[i].spr_ghosttag[2].setVisible(false);
						desk[i].state = 0;
						desk[i].stateTimer = RAND(60) + 60;
					}
				}
			}
		}
	}
}

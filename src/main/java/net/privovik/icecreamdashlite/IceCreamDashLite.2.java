package net.privovik.icecreamdashlite;

import android.content.Intent;
import android.net.Uri;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class IceCreamDashLite extends LayoutGameActivity implements Scene.IOnSceneTouchListener,  Constants {

	private int GameMode=0;  // 0 : 시작화면 , 1: 메인메뉴 , 2: 업그레이드 , 3: 게임플레이
	private boolean onLoadingRes = false;
	private boolean touchReturn;
	private boolean GameplayStepReturn;
	
	private Music mBtn1; // 버튼 사운드
	
	RecordData record = new RecordData(this);
	ConfigData config = new ConfigData(this);
	String cfgFile = "icedashLCfg.dat";
	String recFile = "icedashLSav.dat";
	
	private Sprite spr_title; // 시작화면 타이틀
	private Sprite spr_fullad; // 보조광고 스프라이트
	private Sprite[] spr_help = new Sprite[7]; // 도움말 스프라이트
	private boolean helpshowOn = false;
	private int helppage = 0;
	private Sprite spr_arcadelock; // 아케이드모드 잠금아이콘
	private Sprite spr_on; // 사운드 켜기 스프라이트
	private Sprite spr_off; // 사운드 끄기 스프라이트
	private Sprite spr_mainmenu2; // 게임 셀렉트 메인메뉴
	private Sprite spr_popup; // 랭킹 팝업
	private Sprite spr_malpungup; // 새 아이스크림 공개 스프라이트
	private TextureRegion[] mMalpungupRegion = new TextureRegion[26];
	private Sprite[] spr_malpungprol = new Sprite[3]; // 프롤로그 스프라이트
	private Text[] hs_txt = new Text[5];
	private Text[] hs2_txt = new Text[5];
	private boolean gameSelectOn = false;
	private boolean tutorialOn = false; // 튜토리얼
	private boolean arcadeOn = false; // 아케이드
	private int ctst = 0; // 1: 게임 시작 대기, 2: 새 아이스크림 공개, 3: 엔딩 메시지
	private boolean upgradeOn = false; // 업그레이드
	private boolean fulladOn = false; // 보조광고 표시 여부
	
	private boolean gameClear;
	private boolean RankShowOn = false;
	private boolean prologOn = false;
	private int tutorTurn; 
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// All touch handling is queued to the update thread, so mode and sprite changes never run
		// alongside the gameplay timer callback. This method returns before the runnable runs, so
		// the value returned is the touchReturn left by an earlier touch.
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
		
				CGPoint location = new CGPoint();
	            location.x = pSceneTouchEvent.getX();
	            // Y is flipped against a 480-pixel-high screen so the origin is bottom-left. For
	            // example, a raw Y of 400 becomes 80, which falls inside the bottom "y < 88" link
	            // strip.
	            location.y = 480.0F - pSceneTouchEvent.getY();
	                
	            if(GameMode == 0){ 
	            	///////// ■■■■■■■■■ 시작화면 MODE = 0 ■■■■■■■■■■ ///////////
	            	
		            	///// 처음 터치시 - 메인메뉴 구성 /////
	            	
	            	touchReturn = false;
	            	
	            	// While the ad is shown, only its two buttons react. Touches anywhere else are
	            	// ignored, and the title stays until the ad is closed.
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
		            		
		             	   // The title and ad sprites are removed and nulled here, so mode 0
		             	   // handles only this first touch before the main menu takes over.
		             	   pScene.getLayer(0).removeEntity(spr_title);
		             	   spr_title = null;
		             	   
		             	   pScene.getLayer(1).removeEntity(spr_fullad);
		             	   spr_fullad = null;
		             	  
		             	   LoadMainmenuRes();
		             	   
		             	   GameMode = 1;
	            	}
	            	
	        	}else if(GameMode == 1){ 
	        		///////// ■■■■■ 메인메뉴 MODE = 1 ■■■■■ ///////////
	        		
	        		touchReturn = false;
	        		
	        		if(helpshowOn){
	        			///// 도움말 켜짐여부 터치처리 /////
	        			
	        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
	        				// getX() and location.x hold the same value. Only Y is flipped.
	        				if(pSceneTouchEvent.getX() > 100 && pSceneTouchEvent.getX() < 220 && location.y < 80 ){
		        				    helpshowOn = false;
		        					spr_help[0].setVisible(false);
		        					spr_help[1].setVisible(false);
		        					spr_help[2].setVisible(false);
		        					spr_help[3].setVisible(false);
		        					spr_help[4].setVisible(false);
		        					spr_help[5].setVisible(false);
		        					spr_help[6].setVisible(false);
			        				
			        				// After this loop every spr_help entry is null.
			        				for(int i=0; i<7; i++){
			        					pScene.getLayer(2).removeEntity(spr_help[i]);
			        					spr_help[i] = null;
			        				}
			        		  		
			        				if(config.soundOn)mBtn1.play();
			        				return;
			        			}else if(pSceneTouchEvent.getX() > 220 && location.y < 80){
		        			
		        			spr_help[helppage].setVisible(false);
		        			++helppage;
		        			// Clamped to 0..6 to match the seven help pages. Paging past either
		        			// end just re-shows the same page.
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
	        				// Game-select bands from the bottom up: 110-178 closes the menu,
	        				// 178-245 continues, and 245-311 starts a new game.
	        				if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 110 && location.y < 178 ){
		        				gameSelectOn = false;
	        					spr_mainmenu2.setVisible(false);
	        					spr_arcadelock.setVisible(false);
	        					
	        					if(config.soundOn)mBtn1.play(); 
		        			
		        			}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 178 && location.y < 245 ){
		        				 // If loading the save fails, only the button sound plays and the
		        				 // game-select menu stays open.
		        				 if(record.load(recFile)){
		        					tutorialOn = false; arcadeOn = false; 
		        					
		        					// Continuing a saved game advances it by one day before the
		        					// mission screen loads.
		        					++record.day;
		        					
		        					 // Marks the first openedCount ice creams as opened and the
		        					 // rest as closed. For example, openedCount 3 sets indexes 0
		        					 // to 2 true and 3 to 25 false.
		        					 for(int i=0; i<26; i++){  // openedIcecream 채우기
		        			    			if(i<record.openedCount){
		        			    				record.openedIcecream[i] = true;
		        			    			}else{
		        			    				record.openedIcecream[i] = false;
		        			    			}
		        					 	}
		        					
			        				RemoveMainmenuRes();

			        				LoadMissionRes();
		        					
		        					GameMode = 2;
		        				 }else{
		        					 if(config.soundOn)mBtn1.play(); 
		        				 } 
		        				
		        			}else if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 245 && location.y < 311 ){
        				 
		        				// A new game from game select resets life, day, money and opened
		        				// count before rebuilding openedIcecream.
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
        				 
							GameMode = 2;
			        			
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
	        		}else{
	        			// -- 일반 메인메뉴 버튼클릭 처리
	        			
	        			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){ // DOWN이벤트로 처리함
	        				
	        				// The button sound plays only when sound is being turned on. The
	        				// setting is saved on every toggle.
	        				if(pSceneTouchEvent.getX() > 40 && pSceneTouchEvent.getX() < 280 && location.y > 106 && location.y < 170 ){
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
	        					 
	        					// Tutorial starts from the same reset state as a new game, with
	        					// tutorTurn back at 0.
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
	        					
	        					GameMode = 2;
	        					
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
	        	}else if(GameMode == 2){ 

	        		///////// ^^^^^^^^^^ 업그레이드 MODE = 2 ^^^^^^^^^^ ///////////
	        		
	        		touchReturn = false;
	        		
	        		// Mode 2 reacts only to ACTION_DOWN, so one tap advances one prologue page or
	        		// one ctst step.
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
		        			// ctst 1 means waiting for a tap to start play, 2 means a new ice
		        			// cream is being shown, and 3 means the ending message.
		        			if(ctst == 1){
		        				// 게임플레이 시작 - ctst == 1
		        				
		        				ctst = 0;
		        				if(config.soundOn)mBtn1.play(); 

		        				RemoveMissionRes();
		            			
		        				// There are 26 ice creams. Outside arcade mode, a run with all 26
		        				// opened skips gameplay and is treated as game clear.
		        				if(arcadeOn || record.openedCount < 26){
		        					
		        					LoadGameplayRes();
		        					
		        					GameMode = 3;


		        					GameplayStepReturn = true;

		        					// Repeating timer at 1/30 s, about 30 steps a second. It
		        					// drives the gameplay until GameplayStep returns false.
		        					pScene.registerUpdateHandler(new TimerHandler(1/30f, true, new ITimerCallback(){

		        						@Override
		        						public void onTimePassed(final TimerHandler pTimerHandler) {
		        							// While resources are being swapped, onLoadingRes is
		        							// true and ticks are skipped. This keeps GameplayStep
		        							// from running against removed gameplay sprites.
		        							if(!onLoadingRes){ // 리소스 교체 중에는 진행하지 않음
		        								if(GameMode == 3){
		        									if(!GameplayStep()){ // Game over ?
		        										// Unregistering first stops this handler from firing
		        										// again while the scene is switched back to a menu.
		        										pScene.unregisterUpdateHandler(pTimerHandler);
		        										onLoadingRes = true;

		        										RemoveGameplayRes();
		        		    			
		        										// Only an upgrade or a clear returns to the mission
		        										// screen. The tutorial always returns to the main
		        										// menu.
		        										if((upgradeOn || gameClear) && !tutorialOn ){
		        											
		        											LoadMissionRes();
					            		
		        											GameMode = 2;
		        										}else{ // 메인메뉴
		        											
		        											LoadMainmenuRes();
		        											
		        											GameMode = 1;
		        										}
		        										onLoadingRes = false;
		        									}
		        								}
		        						 	}
		        							}
		        				
		        						}));
		        					 }else{  // -- 모든 아이스크림 해금: 게임 클리어 처리 후 메인메뉴로
		        						 
		        						 // Game clear is saved to the config at once, so it is
		        						 // kept even if the app closes afterwards.
		        						 config.gamecleared = true;
		        						 config.save(cfgFile);
		        						 
		        						 LoadMainmenuRes();

		        						 GameMode = 1;
		        					 }
			        				
		        			}else if(ctst == 2){
		        				
		        				// -- 새 아이스크림 공개 - ctst == 2
		        				
		        				spr_malpungup.setVisible(false);
		        				if(config.soundOn)mBtn1.play(); 
		        				ctst = 1;

		        				// Reveals the first ice cream below openedCount that is not yet
		        				// marked opened, one per touch. If every one is already marked,
		        				// ctst stays 1 and the next touch starts play. With openedCount 3
		        				// and only index 2 unmarked, this shows region 2 and then waits at
		        				// ctst 1.
		        				for(int i=0; i<record.openedCount; i++){
		        					if(!record.openedIcecream[i]){
		        						record.openedIcecream[i] = true;
		        						
		        						// The reveal sprite is replaced rather than retextured, so
		        						// it always shows mMalpungupRegion[i] for the ice cream
		        						// just opened.
		        						pScene.getLayer(4).removeEntity(spr_malpungup);
			            				spr_malpungup = null;
		        						
						    			spr_malpungup = new Sprite(0 , 0, mMalpungupRegion[i]);
						    			pScene.getLayer(4).addEntity(spr_malpungup);
		        						
		        						ctst = 2;
		        						break;
		        					}
		        				}
		        				
		        			}else if(ctst == 3){
		        				
		        				// -- 엔딩메시지 - ctst == 3
		        				
		        				if(location.x > 131 && location.x < 243 && location.y > 301 && location.y < 380){
		        					if(config.soundOn)mBtn1.play();
		        					// - 마켓으로 이동
		        					Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.studio.icecreamdash"));
			        				startActivity(itt);
		        				}else if(location.x > 20 && location.x < 130 && location.y > 301 && location.y < 380){
		        					if(config.soundOn)mBtn1.play();
		        					
		        					RemoveMissionRes();
		        					
		        					LoadMainmenuRes();
		        					GameMode = 1;
		        				}
		        			}
		        		}
	        		}
        		
        		}else if(GameMode == 3){
        			
        			///////// ==========게임플레이 MODE = 3 =========== ///////////

        			touchReturn = true;
        			
        			// Touch actions other than down, move and up are ignored during play.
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


}

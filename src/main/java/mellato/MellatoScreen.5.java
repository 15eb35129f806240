package mellato;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.FullScreenCanvas;

public class MellatoScreen extends FullScreenCanvas{

	int[] edges_curves;
	int[] distanceTable;
	static int[] sobjs		;	// tipo degli oggetti
	static int[] obj_x		;	// Posizione dell'oggetto lungo la strada
	static int[] obj_y		;	// Posizione laterale dell'oggetto
	int[] obj_depth;
	int[] counters	;
	int[] bounce 	;
	int[] object_attr;
	int[] obj_state;
	int[] obj_flags;
	int[] obj_phase;
	int[] obj_scale;
	int[] crash_c;
	int[] msg_id	;	// Messaggio
	int[] msg_count	;	// Posizione del messaggio
	long[] wasted	;	// Tempi di scadenza
	static long 	time;
	static long 	etime		;
	int bounced,gcount,ticks,mw;
	static long r_points;
	int gccounter;
	static long points;
	long bonus_points;
	int hscore;
	int points_m=0;
	int moves;
	int perfectball;

	public static int state;

	public static int frame_counter;
	int f_count;
	int state_changed;
	int grid_index;
	int scroll_y;
	int[][] edges;
	int flags;
	int c_a=150;
	int cam_x=400,cam_y=500,cam_up;
	boolean inmenu;
	short[] isin;
	short[] icos;
	int[] ctable;
	Random random;
	HighScoreTable hst;
	long level_time;
	int last_key;
	int brake_acc,c_count;

	int sct,scc,scx,scy;
	int b_env=500;
	int curve_scale=0;
	int sclip_start;
	int sclip_height;
	int[] condx;
	int condx_h,condx_s;
	int[] gccolorv;
	int[] spar_a;

	short[][] d_car;
	int[][] tinted_colors;
	int[][] dark_colors;
	int[] sparks_x;
	int[] sparks_y;
	int[] sparks_a;
	int[] sparks_s;
	int[] stars_x;
	int[] stars_y;
	int[] stars_a;
	int[] stars_s;
	int[] item_flags;
	int[] bonus_x;
	int[] bonus_y;
	static int[] target_x;
	char[] chars;

	int m_item;
	int c_menu;
	int messo;
	int road_index;

	public static int level;
	int prx;
	int block;
	int hblink;
	public static String[] hs_helps;

	private boolean initialized;

	// Crea fino a count scintille nella posizione data
	private void addSparks(int x, int y, int count){
		// A count of zero or less never reaches zero here, so every free slot is filled. When all
		// 16 slots are busy, the extra sparks are dropped.
		for (int i=0;i<16;i++){
			if(sparks_s[i]==0){
				sparks_s[i]=1;
				sparks_x[i]=x;
				sparks_y[i]=y;
				// The vertical step starts at -8 and dsparks adds one per frame, so a spark rises
				// and then falls.
				spar_a[i]=-8;
				// The angle stays within 0..255 because dsparks uses it to index icos and isin.
				sparks_a[i]=random.nextInt() & 0xff;
				if(--count==0)
					return;
			}
		}
	}

	public void showMessage(int id){
		for (int i=0;i<4;i++){
			if(msg_id[i]==0){
				msg_id[i]=id;
				// Each slot starts lower on screen: 138, 154, 170 or 186. When all four slots are
				// busy, the message is dropped.
				msg_count[i]=138+i*16;
				break;
			}
		}
	}

	private void setState(int newState){
		// keyPressed ignores keys while last_key is nonzero, so clearing it lets the new state
		// take the next key.
		last_key=0;
		state_changed=1;
		state=newState;
		c_menu=0;
	}

	private void PlaceRandomObject(int x, int y,int v ) {
		// Slots 8..23 are the pool for placed objects, and slots 0..7 hold the cars set by
		// resetGame.
		for (int i=8;i<24;i++)
			if (sobjs[i]==-1){
				// Type 44 is not placed when another type 44 lies less than 1000 units away along
				// the road.
				if(x==44){
					for (int b=8;b<24;b++){
						if((sobjs[b]==44)&&(obj_x[b]-y < 1000)&&(obj_x[b]-y > -1000))
							return;
					}
				}
				sobjs[i]=x;
				obj_x[i]=y;
				if((messo == 16)&&(v > 230)){
					v=230;
				}
				obj_y[i]=v;
				if((x>=29)&&(x <= 35)){
					// Types 29..35 ignore v and get a random lateral position from -130 to 125.
					obj_y[i]=-130 + (random.nextInt() & 0xff);
				}
				object_attr[i]=0;
				counters[i]=0;
				crash_c[i]=0;
				obj_state[i]=0;
				obj_flags[i]=0;
				bounce[i]=0;
				return;
			}
	}

	private void initTables(){

		int c1,c2,c3,c4;
	
		c1=0;
		c2=0;
		c3=0;
		c4=0;

		for (int i=0;i<111;i++){
			// Each pair of edges spreads out row by row. At row 10, c1 is 2100, so edges[0] is 145
			// and edges[3] is 205.
			edges[0][i]=166-(c1/100);
			edges[3][i]=184+(c1/100);
			edges[1][i]=158-(c2/100);
			edges[2][i]=192+(c2/100);
			edges[4][i]=170-(c3/100);
			edges[5][i]=174-(c4/100);
			edges[6][i]=178+(c4/100);
			edges[7][i]=178+(c3/100);
			edges_curves[i]=0;
			c1+=210;
			c2+=260;
			c3+=80;
			c4+=75;
		}


		for (int i=0;i<500;i++)
			distanceTable[i]=0;
		road_index=233;
		// Road data starts at index 233, and the five entries from 465 are then forced to 109.
		// Data that runs past the end of the table throws.
		for (int i=0;i<roaddata.length;i++){
			distanceTable[road_index]=roaddata[i];
			road_index++;
		}

		for (int i=465;i<470;i++)
			distanceTable[i]=109;

		for(int i=0;i<16;i++){
			// This gives 16 evenly spaced points. With road_index at 489, step 30 gives entry i =
			// i*30*16.
			ctable[i]=(i*(road_index/16)) << 4;
		}
		for (int i=0;i<condx.length;i++){
			condx[i]=0;
			gccolorv[i]=0;
		}

	}

	private void sinit(int x, int y, int count){
		for (int i=0;i<8;i++){
			if(stars_s[i]==0){
				stars_s[i]=1;
				stars_x[i]=x;
				stars_y[i]=y;
				stars_a[i]=random.nextInt() & 0xff;
				if(--count==0)
					return;
			}
		}
	}

	private void resetGame(){
		gcount=0;
		moves=0;
		points=0;
		scroll_y=-20;
		bounced=0;
		points_m=0;
		gccounter=0;
		perfectball=0;
		ticks=0;
		c_count=0;
		ticks=0;
		sclip_start=0;
		sclip_height=0;
		scy=0;
		sct=0;
		scx=0;
		scc=0;
		bonus_points=0;
		for (int i=0;i<wasted.length;i++)
			wasted[i]=0;
		for (int i=0;i<item_flags.length;i++)
			item_flags[i]=0;
		for (int i=0;i<4;i++)
			msg_id[i]=0;
		for (int i=0;i<16;i++)
			sparks_s[i]=0;
		for (int i=0;i<8;i++)
			stars_s[i]=0;
		obj_scale[0]=1;
		for (int i=0;i<24;i++){
			obj_scale[i]=7;
			obj_x[i]=0;
			crash_c[i]=0;
			sobjs[i]=-1;
			obj_phase[i]=0;
			obj_state[i]=0;
			object_attr[i]=0;
		}
		// start_pos holds 8 rows of 8, so layout must be 0..7, which means grid_index is 1..8.
		int layout=8-grid_index;
		sobjs[0]=0;
		int[] side={-100,100,-100,100,-100,100,-100,100};
		int[] start_pos={0,35,45,55,65,75,85,95,5,45,55,65,75,85,95,25,15,55,65,75,85,95,25,35,25,
				65,75,85,95,25,35,45,35,75,85,95,25,35,45,55,45,85,95,25,35,45,55,65,55,95,25,
				35,45,55,65,75,65,25,35,45,55,65,75,85};
		// Posizioni di partenza delle prime 8 vetture secondo la griglia scelta
		for (int i=0;i<8;i++){
			if(i>0)
				sobjs[i]=1;
			// Table values are shifted into road units, so 35 becomes 560.
			obj_x[i]=start_pos[i+(layout<<3)]<<4;
			if(i==0)
				obj_y[i]=side[layout & 1];
			else
				obj_y[i]=side[(i+layout) & 1];
		}
		cam_x=400;
		c_a=150;
		cam_y=500;
		b_env=500;
		curve_scale=0;
		int n=0;
		if(level==1){
			for (int i=0;i<object_tables[11].length;i+=3){
				sobjs[8+n]=object_tables[11][i];
				obj_x[8+n]=object_tables[11][i+1]<<4;
				obj_y[8+n]=object_tables[11][i+2];
				n++;
			}
		}
		// The finish objects go right after the level objects. Slot 8+n+1 must stay below 24, so
		// the table allows at most 14 triplets.
		obj_x[8+n]=1760;
		sobjs[8+n]=51;
		obj_y[8+n]=0;
		n++;
		obj_x[8+n]=1760+obj_x[0];
		sobjs[8+n]=24;
		obj_y[8+n]=0;
		d_car[0]=makeSprite(sprite1_data,sprite1_pal,1,1,1);
		d_car[1]=makeSprite(sprite2_data,sprite2_pal,1,1,1);
		d_car[2]=makeSprite(sprite3_data,sprite3_pal,1,1,1);
		// Varianti di colore della tavolozza di base
		for (int p=0;p<4;p++){
			tinted_colors[p]=new int[base_colors.length];
			for (int i=0;i<base_colors.length;i++){
				// For 0x80C040, variant 1 gives 0x908010: red moves to green, three quarters of
				// green moves to red, and blue is quartered.
				int r=base_colors[i]>>16 & 0xff;
				int g=base_colors[i]>>8 & 0xff;
				int b=base_colors[i] & 0xff;
				int dg=g-(g>>2);
				int db=b>>2;
				if(p==0)
					tinted_colors[p][i]=base_colors[i];
				else if(p==1)
					tinted_colors[p][i]=(r<<8)+(dg<<16)+db;
				else if(p==2)
					tinted_colors[p][i]=(db<<16)+(dg<<8)+r;
				else
					tinted_colors[p][i]=(r<<8)+(r<<16)+db;
			}
		}
		for (int p=0;p<4;p++){
			for (int i=0;i<20;i++){
				// Clearing each channel's low bit before the shift halves every channel without
				// carrying into the next. base_colors needs at least 20 entries.
				dark_colors[p][i]=(tinted_colors[p][i] & 0xfefefe)>>1;
			}
		}
		for (int p=0;p<4;p++){
			bonus_x[p]=0;
			bonus_y[p]=0;
		}
		setPalette(0,181,214,255,0,0,200,0,0,120);
		setPalette(1,181,214,255,0,0,200,0,0,120);
		setPalette(2,240,240,255,0,0,200,0,0,120);
		setPalette(4,240,240,255,255,100,100,0,0,255);
		for (int p=5;p<16;p++){
			setPalette(p,144,137,255,0,0,200,0,0,100);
		}
		// These calls come after the loop, so they overwrite some of its entries. Order matters.
		setPalette(11,181,214,255,0,0,200,0,0,100);
		setPalette(7,181,214,255,0,0,200,0,0,120);
		setPalette(5,181,214,255,200,0,200,0,0,120);
		setPalette(8,181,214,255,255,100,0,0,0,120);
		setPalette(10,181,214,255,0,0,200,0,0,120);
		setPalette(13,181,214,255,200,0,0,0,0,120);
		setPalette(14,181,214,255,0,0,200,0,0,120);
		setPalette(16,181,214,255,200,0,200,0,0,120);
		setPalette(17,181,214,255,0,200,200,0,0,120);
		setPalette(18,148,140,239,0,200,200,0,0,120);
	}

	public void keyPressed(int key){

		// A key stays latched until last_key is cleared. The 5 key, -6, -7 and state 1 return with
		// it still set.
		if (last_key !=0 )
			return;
		last_key=key;
		int action=getGameAction(key);
		if(state == 1)
			return;
		if((last_key==KEY_NUM5)||(last_key==-6)||(last_key==-7)){
			return;  
		}
		if((last_key==KEY_NUM2)||(last_key==-1)||(action==Canvas.UP)){
			// Direction bits: 1 is left, 2 is right, 4 is up and 8 is down.
			flags|=4;
			return;
		}
		if((last_key==KEY_NUM8)||(last_key==-2)||(action==Canvas.DOWN)){
			flags|=8;
			return;
		}
		if((last_key==KEY_NUM4)||(last_key==-3)||(action==Canvas.LEFT)){
			flags|=1;
			return;
		}
		if((last_key==KEY_NUM6)||(last_key==-4)||(action==Canvas.RIGHT)){
			flags|=2;
			return;
		}
		if((action==Canvas.FIRE))
			cam_up=1;
		else
		   last_key=0;
	}

	public void keyReleased(int key){
		if(state!=3 || c_count > 0)
			return;	
		
		int action=getGameAction(key);
		// Any release clears every direction bit.
		flags=0;

		if( key==KEY_NUM2)
			flags &= 0xF0;
		else 
			if(key==KEY_NUM8)
				flags &= 0xF0;
			else
				if( key==KEY_NUM4)
					flags &= 0xF0;
				else
					if(key==KEY_NUM6)
						flags &= 0xF0;

		last_key=0;
		switch(action){

		case Canvas.UP:
			flags &= 0xF0;
		
			break;
		case Canvas.LEFT:
			flags &= 0xF0;
			
			break;
		case Canvas.RIGHT:
			flags &= 0xF0;
		
			break;
		case Canvas.DOWN:
			flags &= 0xF0;
		
			break;
		case Canvas.FIRE:
			cam_up=0;
			break;

		}
	}

	public void paint(Graphics g){
		if (!initialized) return;
		time=System.currentTimeMillis()-etime;
		paint2(g);
		System.gc();
	}
	private void initLevel(){
		resetGame();
		hst.buildRotationTables(this);
		initTables();
		r_points=0;
		mw=1;
		block=1;
		hblink=100;
		level_time=0;
		hscore=0;
		prx=30;
	}

	public void refresh(){
		repaint();
		serviceRepaints();
		frame_counter++;

	}

	protected void showNotify(){

		if(state==3)
			     inmenu=true;
		GameText.update(this);
		
	}

	private void crash(Graphics g,int i,int h,int w, int o){

		// This hits only near objects that overlap the player's lateral span ±30, and object_attr
		// limits it to once per object.
		if((obj_depth[i]<50)&&(obj_y[i]+(w>>1) > obj_y[0]-30)&&(obj_y[i]-(w>>1) < obj_y[0]+30)&& (object_attr[i]==0)){
			object_attr[i]=1;
			sinit(60+(random.nextInt() & 0x1f),138+gccolorv[80],1);
			counters[i]=0;
			if(wasted[6]<=time)
			updateFinish(o,i);
			if(crash_c[0]>50)
				crash_c[0]-=10;
			if((sobjs[i]==42)&&(crash_c[0]>50))
				crash_c[0]-=30;
		if((sobjs[i]==45)||(sobjs[i]==46)){
				// The reduction keeps the larger half. For example, 101 becomes 51.
				crash_c[0]=crash_c[0]-(crash_c[0]>>1);
				if(obj_y[0]>obj_y[i])
				obj_y[i]=obj_y[0]-50;
				else
				 obj_y[i]=obj_y[0]+50;
		}
		}

	}
	private void attrac(int i){
		if(wasted[7] > time)
			return;

		// Pull applies within ±59 lateral and depth 20..39.
		if((obj_y[i]-obj_y[0]<60)&&(obj_y[i]-obj_y[0]> -60)&&(obj_depth[i]>=20)&&(obj_depth[i]<40)){
			int power=8;
			if(sobjs[i]==47)
				power=20;
			int den;
			den=target_x[0]-obj_y[0];
			if(den<0)
				den=-den;
			if ((obj_y[i]-obj_y[0])>=0){
				obj_y[0]-=den;
				m_item=-power;		
				updateFinish(2,i);
			}
			else {
				obj_y[0]+=den;
				m_item=power;
				updateFinish(2,i);
			}
		}
	}

	private void update_it(){

		int points_c=0;
		int road_start=232;
		int brake_index=brake_acc;
		int cang=curve_scale;
		int le_s=-999;
		int le_i=-1;
		int col_l=0;
		if ( curve_scale > 0 ){
			for (int i=0;i<110;i++){
				gccolorv[i]=0;

			}

			// brake_t is crash_c[0]/64, but at least 1 while crash_c[0] is positive. For example,
			// 200 gives 3.
			int brake_t=crash_c[0]>>6;
			if((brake_t == 0) && (crash_c[0] > 0))
				brake_t=1;
			cam_x=0;
			c_a-=brake_t;
			// c_a stays within 0..359 for isin as long as brake_t is under 360.
			if(c_a < 0) c_a+=360;
			b_env-=brake_t;
			if(b_env < -270)
				curve_scale=0;
			cam_y=b_env;
			int f=c_a;
			for (int i=230;i<(230+240);i++)	 {	
				if(distanceTable[i]!=le_s){


					int ca=(f-90);
					if(ca<0)
						ca+=360;
					if(ca>=360)
						ca-=360;
					if(ca>=360)
						ca-=360;

					int sr=distanceTable[i]+cam_x;

					if(sr>=510)
						sr-=510;
					if((sr<110)){
						if((cam_y <= 330) && (cam_y >=0 ) ){
							// cang is positive here because of the enclosing check.
							gccolorv[0+sr]=( -isin[ca]) * 100/ cang - (25600/cang); 
							gccolorv[1+sr]=( -isin[ca]) * 100/cang - (25600/cang); 
							gccolorv[2+sr]=( -isin[ca]) * 100/cang - (25600/cang);   
							if(sr==3)
								le_i=f;
						}
						else{
							gccolorv[0+sr]=0;
							gccolorv[1+sr]=0;
							gccolorv[2+sr]=0;
						}
					} 
					le_s=distanceTable[i];
				}
				f++;
				cam_y++;
			}
			if(le_i != 0){
			for (int i=2;i>=0;i--){
				le_i-=5;

				int ca=(le_i-90);
				if(ca<0)
					ca+=360;
				if(ca>=360)
					ca-=360;
				if(ca>=360)
					ca-=360;
				gccolorv[i]=( -isin[ca]) * 100/ cang - (25600/cang); 
			}
			}
		}

		condx_h=100;
		condx_s=0;
		if ( curve_scale > 0 ){
			condx_h=1000;
			// Riga con il valore minimo
			for (int i=0;i<110;i++){
				// On ties the first row is kept.
				if((100+gccolorv[i]+i) < condx_h){
					condx_h=100+gccolorv[i]+i;
					condx_s=i;
				}
			}
		}
		for (int i=0;i<90;i++){
			int l=isin[i] * sclip_start / 256;
			int c=icos[i] * sclip_height / 256;
			condx[sclip_height-c]=l-sclip_start;
			condx[sclip_height-c + 1]=l-sclip_start;
		}
	}
	private void dsparks(Graphics g){
		int[] scol={0xFFFF00,0xFFFFFF,0xFFA000,0x000000};
		int[] sx={4,2};
		int[] sy={2,4};
		for(int i=0;i<16;i++){
			if(sparks_s[i]>0){
				g.setColor(scol[i & 3]);
				g.fillRect(sparks_x[i],sparks_y[i],sx[sparks_s[i] & 1],sy[sparks_s[i] & 1]);
				// Sparks are drawn for 14 frames. The size flips between 4x2 and 2x4, and the
				// colour is fixed by the slot.
				sparks_x[i]+=icos[sparks_a[i]]>>6;
				sparks_y[i]+=isin[sparks_a[i]]>>6;
				sparks_y[i]+=spar_a[i];
				spar_a[i]++;
				sparks_s[i]++;
				if(sparks_s[i]>=15)
					sparks_s[i]=0;
			}
		}

	}



}

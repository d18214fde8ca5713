/*
 * A Processing sketch that, on every frame, fetches the weather.gov current-observation RSS feed
 * for one station from a fixed list. It picks a sky scene and falling particles from the first
 * words of the first item's title, then draws wind-direction arrows, wind speed, a time-of-day
 * tint and a thermometer. draw() reads the title and description by splitting them on spaces and
 * taking tokens at fixed indices. keyPressed changes the shared index n that draw() uses to choose
 * the station. Particles stay in a shared list across frames until they fall past the bottom edge.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.xml.XMLElement;

public class DekalbWeatherV3_8_2 extends PApplet {








/**
 * Raw list of Particle objects kept between frames. Each precipitating frame adds one and drops
 * any whose y plus diameter has passed the window height.
 */
ArrayList particles;
int fc = frameCount, refresher = second();
boolean checkKDKB = true;

String station = "KDPA";

/**
 * n is the index into the split station list. Only keyPressed changes it, and it must stay in
 * 0..count-1 because draw() indexes the array with it directly.
 */
int n, counter;
String[] stationlist;
String stationlisted = "KDPA";
String url; 
String splittemp4, splittemp5, splittemp6;
   boolean leftHeld;
boolean an;
int stationlength;

/**
 * draw() and keyPressed() both split this string on single spaces, so the key wrap and the array
 * lookup always agree on the count.
 */
String stations="KDKB KDPA KSPI KJFK KALB KSAC KSVN KLAX KLOU PHNL KRDU";


  PImage ground;
  PImage mostlycloudy;
  PImage snow;
  PImage cloudimg;
PImage skyimg;
PImage partlycloudy;
PImage overcast;
PImage precip;
PImage thermometer;
PImage rain;
Float windspeedx;
int temperature; 

/**
 * All scenes share skyimg. afewcloudsscene and partlycloudyscene use the same cloud overlay, so
 * both conditions look alike.
 */
Scene overcastscene;
Scene fairscene;
Scene partlycloudyscene;
Scene afewcloudsscene;
Scene mostlycloudyscene;

String Time, Last, currenttime;
Float timebrightness, timevalue2, timeoffset, timetint, timevalue3, skytintmap;






String[] descriptions;
String[] titles;

String label;
String queryText;
String temp, Ftemp, detailText, currentrain;
String splittemp;

String NW = "Northwest";
String N = "North";
String NE = "Northeast";
String E = "East";
String SE = "Southeast";
String S = "South";
String SW = "Southwest";
String W = "West";
String variable = "Variable";
String Calm = "Calm.";

PImage chickentemp;
	PImage chicken;
	PImage southwestimg;
	PImage northeastimg;
	PImage northwestimg;
	PImage southeastimg;
	PImage eastimg;
	PImage westimg;
	PImage southimg;
	PImage northimg;
	
String FAIR = "Fair";
String PARTLY = "Partly";
String OVERCAST = "Overcast";
String FOGMIST = "Fog/Mist";
String SNOW = "Snow";
String LIGHTSNOW = "LightSnow";
String LIGHTRAIN="LightRain";
String LIGHTDRIZZLE="LightDrizzle";
String MOSTLYCLOUDY = "MostlyCloudy";
String AFEWCLOUDS = "AFew";
String calmcheck = "Calm";
	Float windpower2;
	Float windpower;

	
	//Wind parsing state
	int windIndex;
	/**
	 * The first two flags are reset before each frame's wind parse, and a true flag lets the next
	 * fallback token be tried.
	 */
	boolean windParseFailed, windParseFailed2, windParseFailed3;
	
public void setup() 
{ 
textAlign(CENTER, BOTTOM);
size(450,400);
// With HSB on a 0..100 scale, fill(tempmap,100,100) later picks a hue from the mapped temperature.
colorMode(HSB,100);
frameRate(30);
noStroke();
smooth();

skyimg = loadImage("SkyColor.png");
ground = loadImage("Ground.png");
cloudimg = loadImage("Cloud_nice.png");
partlycloudy = loadImage("partly_cloudy.png");
overcast = loadImage("Overcast.png");
mostlycloudy = loadImage("mostlycloudy.png");
snow = loadImage("snow.png");
rain = loadImage("rain.png");
thermometer = loadImage("Temperature.png");

// Scenes are built once here, but each display() call reloads the ground image.
fairscene = new Scene(skyimg,cloudimg);
partlycloudyscene = new Scene(skyimg,partlycloudy);

overcastscene = new Scene(skyimg,overcast);

afewcloudsscene = new Scene(skyimg,partlycloudy);
mostlycloudyscene = new Scene(skyimg,mostlycloudy);

 particles = new ArrayList(); 
  
}

public void draw()
{

	background(100);
		// This local array shadows the field of the same name, so the field keeps its initial
		// string.
		String[] stationlisted = split(stations,' ');
		String station = stationlisted[n];

		String url = "http://w1.weather.gov/xml/current_obs/"+station+".rss";
fc=frameCount;
refresher = second();

// The feed is loaded inside draw(), so a network request runs on every frame, at up to 30 per
// second.
XMLElement rss = new XMLElement(this, url);
XMLElement [] elementArray = rss.getChildren("channel/item/description");
	
descriptions = new String[elementArray.length];
for(int j=0; j<elementArray.length; j++)
{
  String content = elementArray[j].getContent();
  descriptions[j] = content;
}

XMLElement [] elementArray2 = rss.getChildren("channel/item/title");
titles = new String[elementArray2.length];
for(int j=0; j<elementArray2.length; j++)
{
  String content = elementArray2[j].getContent();
  titles[j]=content;
}

	// Only the first item's title and description are used. A feed with no items throws at this
	// index.
	String a = titles[0];	
  textSize(12);

  String[] splittemp = split(a,' ');
 
  splittemp[0]=trim(splittemp[0]);
 

  // These are independent ifs. One-word conditions compare the first title word, while the later
  // ones compare the first two words joined, so "Light Snow" matches LIGHTSNOW and "A Few ..."
  // matches AFEWCLOUDS.
  if(FAIR.equals(splittemp[0])){
	 fairscene.display();
  }
 
  if(PARTLY.equals(splittemp[0])){
	   partlycloudyscene.display();
  }

  if(OVERCAST.equals(splittemp[0])){
	 
	  overcastscene.display();
	  
  }
if(FOGMIST.equals(splittemp[0])){
	  overcastscene.display();
  }
if(SNOW.equals(splittemp[0])){
	 
	  overcastscene.display();

	  
 // One particle is added per frame while the condition holds, so the list grows until particles
 // fall off screen.
 particles.add( new Particle(snow, 10.0f) );

  // Run all particles
  for (int j = particles.size()-1; j >= 0 ; j--) {
    Particle p = (Particle) particles.get(j);
    p.update();
	
    if (p.position.y + p.diameter > height ) {
	  particles.remove(j);
	   
    }
	else{
    p.render();
  }
  }	
  }

  // This assumes the title has at least two space-separated words; a one-word title throws here.
  String weathertype = splittemp[0] + splittemp[1];
  if(LIGHTSNOW.equals(weathertype)){
	 
	  overcastscene.display();

	  
 particles.add( new Particle(snow, 10.0f) );

  // Run all particles
  for (int j = particles.size()-1; j >= 0 ; j--) {
    Particle p = (Particle) particles.get(j);
    p.update();
	
    if (p.position.y + p.diameter > height ) {
	  particles.remove(j);
	   
    }
	else{
    p.render();
  }
  }	  
  }
  
  if(LIGHTRAIN.equals(weathertype)){
	 
	  overcastscene.display();

	  
 particles.add( new Particle(rain, 10.0f) );

  // Run all particles
  for (int j = particles.size()-1; j >= 0 ; j--) {
    Particle p = (Particle) particles.get(j);
    p.update();
	
    if (p.position.y + p.diameter > height ) {
	  particles.remove(j);
	   
    }
	else{
    p.render();
  }
  }	  
  }
  
  if(LIGHTDRIZZLE.equals(weathertype)){
	 
	  overcastscene.display();

	  
	 particles.add( new Particle(rain, 10.0f) );

  
  // Run all particles
  for (int j = particles.size()-1; j >= 0 ; j--) {
    Particle p = (Particle) particles.get(j);
    p.update();
	
    if (p.position.y + p.diameter > height ) {
	  particles.remove(j);
	   
    }
	else{
    p.render();
  }
  }	  
  }
  
  
  if(MOSTLYCLOUDY.equals(weathertype)){
	 
	  mostlycloudyscene.display();
	
  }

  if(AFEWCLOUDS.equals(weathertype)){
	 
	  afewcloudsscene.display();
	
  }  
	  
  String a3 = splittemp[0] + splittemp[1] + splittemp[2];
  

  // The offset of 5 skips the matched "br />" itself, so temp is everything after the first break
  // in the description.
  int n5 = descriptions[0].indexOf("br />");
  String temp = descriptions[0].substring(n5+5);

   int lastIndex = descriptions[0].indexOf("Last");
  // Skips 16 characters counted from the start of "Last"; the time tokens used below come from
  // this remainder.
  String Last = descriptions[0].substring(lastIndex+16);
  
  
   // Splitting on both colon and space puts the hour and the minute in separate tokens, at indices
   // 3 and 4.
   String[] splittemptime = splitTokens(Last,": ");
   // Hour and minute tokens are joined into one number, so 3:53 becomes 353. The "pm" token may
   // sit at index 5, 6 or 7, so all three positions are checked; the text may end before index 7.
   Float timevalue2 = Float.parseFloat(splittemptime[3] + splittemptime[4]);

   Float timeoffset = 1259.0f;
  // Afternoon times are mirrored around 1259, so 3:53 pm gives 1259 - 353 = 906. The map below
  // then gives a tint of about 78.7. 12:xx pm stays at 1200 and above; 12:xx am counts as 0:xx.
  if(("pm".equals(splittemptime[6]) && timevalue2 < 1200) || (splittemptime.length > 7 && "pm".equals(splittemptime[7]) && timevalue2 < 1200) || ("pm".equals(splittemptime[5]) && timevalue2 < 1200)){
      timevalue3 = timeoffset-timevalue2;
  }
  else if(timevalue2 >= 1200 && ("am".equals(splittemptime[6]) || (splittemptime.length > 7 && "am".equals(splittemptime[7])) || "am".equals(splittemptime[5]))){
      timevalue3 = timevalue2-1200;
  }
  else{
      // Morning times are used as read, so 9:15 am gives 915.
      timevalue3 = timevalue2;

  }
	
  	textSize(12);
   fill(0,0,0);
  text("Last updated " + splittemptime[3] + ":" + splittemptime[4], width-100, height);
  // map() does not clamp. 915 gives 30 + 815/1159*70 ≈ 79.2, while 0:30 gives 30, below the input
  // floor, so about 25.8.
  skytintmap = map(timevalue3,100.0f,1259.0f,30.0f,100.0f);
  tint(skytintmap);
  
  // All eight arrow images are reloaded from disk on every frame.
  southwestimg = loadImage("SouthWestwind.png");
  eastimg = loadImage("Eastwind.png");
  westimg = loadImage("Westwind.png");
northimg = loadImage("Northwind.png");
southimg = loadImage("Southwind.png");
southeastimg = loadImage("SouthEastwind.png");
  northwestimg = loadImage("NorthWestwind.png");
  northeastimg = loadImage("NorthEastwind.png");

  // Splits on single spaces, so repeated spaces create empty tokens and shift every fixed index
  // used below.
  String []splittemp2 = split(temp,' ');

 
  splittemp2[2]=trim(splittemp2[2]); // wind direction
  splittemp2[4]=trim(splittemp2[4]);
  

//checking for wind direction
if(NW.equals(splittemp2[2])){
	image(northwestimg, -50,-75);
}
if(NW.equals(splittemp2[4])){
	image(southeastimg, -50,-75);
}
if(N.equals(splittemp2[2])){
	image(northimg, -50,-75);
}
if(N.equals(splittemp2[4])){
	image(southimg, -50,-75);
}
if(NE.equals(splittemp2[2])){
	image(northeastimg, -50,-75);
}
if(NE.equals(splittemp2[4])){
	image(southwestimg, -50,-75);
}
if(E.equals(splittemp2[2])){
	image(eastimg, -50,-75);
}
if(E.equals(splittemp2[4])){
	image(westimg, -50,-75);
}
if(SE.equals(splittemp2[2])){
	image(southeastimg, -50,-75);
}
if(SE.equals(splittemp2[4])){
	image(northwestimg, -50,-75);
}
if(S.equals(splittemp2[2])){
	image(southimg, -50,-75);
}
if(S.equals(splittemp2[4])){
	image(northimg, -50,-75);
}
if(SW.equals(splittemp2[2])){
	image(southwestimg, -50,-75);
}
if(SW.equals(splittemp2[4])){
	image(northeastimg, -50,-75);
}
if(W.equals(splittemp2[2])){
	image(westimg, -50,-75);
}
if(W.equals(splittemp2[4])){
	image(eastimg, -50,-75);
}
// This constant includes a trailing period, so it matches "Calm." but not "Calm".
if(Calm.equals(splittemp2[2])){
	text("Calm winds", width/2, height-40);
}
if(Calm.equals(splittemp2[4])){
	text("Calm Winds", width/2, height-40);
}
if(variable.equals(splittemp2[2])){
	text("Variable Winds", width/2, height-40);
}
if(variable.equals(splittemp2[4])){
	text("Variable Winds", width/2, height-40);
}





splittemp4 = trim(splittemp2[4]);
splittemp5 = trim(splittemp2[5]);
splittemp6 = trim(splittemp2[6]);



// wind speed may sit at index 6, 4 or 5 depending on the description layout; each frame parses afresh
windParseFailed=false; windParseFailed2=false;
// Token 6 is tried first, unless token 7 is "mb". In that case windParseFailed stays false,
// neither fallback runs and no speed is drawn this frame.
if(!splittemp2[7].equals("mb")){
try {
		           textSize(32);
           fill(0,50,60);
        // A token that is not numeric throws NumberFormatException, which sets the flag that
        // enables the token-4 attempt.
        Float windpower2 = Float.valueOf(splittemp6).floatValue();
        
		windParseFailed=false;
windIndex=6;
		
          textAlign(RIGHT);
		   String windpowerstr = str(windpower2);
           text(windpowerstr + "MPH", width-10, height/1.5f);
		   
      } catch(NumberFormatException e) {
        windParseFailed=true;
      }
	  
    }

// The second attempt reads token 4 and is skipped when token 5 is "mb". Its failure enables the
// token-5 attempt.
if(windParseFailed && !splittemp5.equals("mb")){
try {
       Float windpower = Float.valueOf(splittemp4).floatValue();
	   
        textSize(32);
           fill(0,50,60);
          textAlign(RIGHT);
           String windpowerstr = str(windpower);
        
		  
               text(windpowerstr + "MPH", width-10, height/1.5f);
		  
		  windParseFailed2=false;
  windIndex=4;
      } catch(NumberFormatException e) {
        windParseFailed2=true;
      }
	} 
	
if(windParseFailed2 && !splittemp6.equals("mb")){
try {
        Float windpower3 = Float.valueOf(splittemp5).floatValue();
        
windParseFailed3=false;
		windIndex=5;
           textSize(32);
           fill(0,50,60);
          textAlign(RIGHT);
           String windpowerstr = str(windpower3);
          
           text(windpowerstr + "MPH", width-10, height/1.5f);
      } catch(NumberFormatException e) {
        windParseFailed3=true;
      }
    }

		
	
  String b = titles[0];
  
  // The offset of 5 skips "F at ", so splittemp3 is the title text after the temperature. If "F
  // at" is missing, indexOf gives -1 and this becomes substring(4).
  int n2 = b.indexOf("F at");  // text following the temperature
  String splittemp3 = b.substring(n2+5);

	int n4 = b.indexOf("F at"); // this gets temperature value
   // Takes the whole word before "F at", whatever its length and sign: "-15 F at" gives -15.
   String [] splittempstring = split(trim(b.substring(0,n4)),' ');
      int tempact = PApplet.parseInt(splittempstring[splittempstring.length-1]);

	  	// Compares against "Calm" without a period, unlike the Calm constant used for the wind
	  	// text.
	  	if(calmcheck.equals(splittemp2[2])){
			windpower = 0.0f;
		}
	  
	trim(station);
		  textAlign(CENTER,BOTTOM);
	   fill(50,80,100);

   textSize(16);
	
	   fill(60,100,40);
	   
	   text(splittemp3, width/2,80);
	   
	   textSize(12);
			// Maps -20..120 °F onto hue 30..100, so 45 °F gives 30 + 65/140*70 = 62.5.
			float tempmap = map(tempact,-20,120,30,100);
	   image(thermometer,50,height/1.75f,45,100);
   	    rectMode(CENTER);
		fill(tempmap,100,100);
		// With rectMode CENTER, the centre sits tempact/4 above height-85 and the bar is tempact/2
		// tall. For 45, that is 11 and 22, so the bar's bottom stays at height-85.
		rect(70,height-((tempact/4))-85,5,tempact/2);
	   
	   textSize(20);
	   text(tempact + "f", 100, height-110);


    
}
	
                                                      
/**
 * Spawns at the top at a random x with a random upward and sideways velocity. It falls under a
 * constant per-frame pull and is drawn at the image's own size.
 */
class Particle {
	// a falling snow or rain particle
  PVector position;
  PVector velocity;
  float diameter;
    PImage snowimg;
PImage snow2;
 Float winds;
  Float windtemp;
	
 Particle(PImage snow2, Float windspeed) { // wind speed is not used yet
	position = new PVector(random(0,width), 0); 
	// Diameter is used only in the off-screen test in draw(); it does not scale the drawn image.
	diameter = random(10, 50);
	velocity = new PVector(random(-20,20), random(0,10)*-1);

   this.snow2 = snow2;


 
 }
 
 
 
  
 
  
  public void update() {
    // Adds 4.8 downward each frame, so a particle starting at vy -10 turns downward after three
    // updates.
    velocity.add(0, 4.8f, 0);
	
    position.add(velocity);

  }

  public void render() {

	   image(snow2,position.x,position.y);

  }

  }
  
  /**
   * Draws the sky stretched to the window, the cloud overlay at native size from the top-left, and
   * the ground from height/1.4 downward. With a height of 400, that is about 285.7 tall, so the
   * ground runs past the bottom edge.
   */
  class Scene{
	PImage sky;
	PImage cloud;
	PImage tempsky;
	PImage tempcloud;
	PImage ground;
	  
	  Scene(PImage sky,PImage cloud){
		 
		this.sky = sky;
		this.cloud = cloud;

	 }

	 public void display(){
		
			// Reloading here overwrites the field on every call, so the constructor does not need
			// a ground image.
			ground = loadImage("Ground.png");
			image(sky, 0,0,width,height);
		
		  image(cloud, 0,0);
			image(ground,0,height/1.4f,width,height/1.4f);
	

	 }
	 
  

	
}


// One station for each press of s or a, wrapped before the next frame's draw() indexes stationlisted.
public void keyPressed()
{
	// The count is recomputed on each key press from the same string draw() splits.
	int stationlength = split(stations,' ').length;
	  //Detect User Input
	  if(key=='s')n++;
	  if(key=='a')n--;
	//Wrap Protection
 if (n==stationlength)n=0;

 if (n==-1)n=stationlength-1;
}

public void keyReleased()
{
  	if(key == 'a'){
		leftHeld = false;
	}
}
  /**
   * The string passed to PApplet.main must match this class's name for the sketch to launch.
   */
  public static void main(String args[]) {     PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "DekalbWeatherV3_8_2" });  }
}

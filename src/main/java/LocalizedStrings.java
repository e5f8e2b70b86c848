/*
 * Holds every user-facing string of the game in five languages and keeps the sound, vibration and
 * language options in an RMS record store. initialize() must run before any text is read. It first
 * calls loadOptions() and falls back to defaults, then fills languageNames and the texts table. In
 * that table the first index is a TEXT_ constant and the second is the language column.
 * saveOptions() replaces the stored record with three ints, and loadOptions() reads them back in
 * the same order from the record with the highest ID.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The constants are instance finals rather than static ones, so callers reach them through an
 * instance. The option fields are plain public fields that any holder of the instance may change
 * before calling saveOptions().
 */
public class LocalizedStrings {
	
	/**
	 * Row indices into texts. Each must be below TEXT_UNUSED_SLOT, which sizes the first dimension
	 * of the table, or the assignments in initialize() throw ArrayIndexOutOfBoundsException.
	 */
	public final int TEXT_START = 0;
	public final int TEXT_CONTINUE = 1;
	public final int TEXT_OPTIONS = 2;
	public final int TEXT_EXIT = 3;
	public final int TEXT_CREDITS = 4;
	public final int TEXT_READY = 5;
	public final int TEXT_LEVEL = 6;
	public final int TEXT_SOUND_ON = 7;
	public final int TEXT_VIBRATION_ON = 8;
	public final int TEXT_SOUND_OFF = 9;
	public final int TEXT_VIBRATION_OFF = 10;
	public final int TEXT_YOUR_SCORE = 11;
	public final int TEXT_HIGH_SCORE = 12;
	public final int TEXT_PRESS_KEY = 13;
	public final int TEXT_YES = 14;
	public final int TEXT_NO = 15;
	public final int TEXT_HELP = 17;
	public final int TEXT_GAME_OVER = 18;
	public final int TEXT_POINTS = 19;
	public final int TEXT_FALLS = 20;
	public final int TEXT_COMPLETED = 21;
	public final int TEXT_PHOTO = 22;
	public final int TEXT_LOCKED = 23;
	public final int TEXT_SELECT_LEVEL = 24;
	public final int TEXT_LOADING_LEVEL = 25;
	public final int TEXT_PLEASE_WAIT = 26;
	public final int TEXT_MINIMUM_SCORE = 27;
	public final int TEXT_UNLOCKED = 28;
	public final int TEXT_STILL_LOCKED = 29;
	public final int TEXT_CRIME_REPORTER_HELP = 30;
	/**
	 * Adding a string after this one also means raising TEXT_UNUSED_SLOT by one, because that
	 * value is the row count of texts.
	 */
	public final int TEXT_LOADING = 31;
	//slot to use for the next string
	public final int TEXT_UNUSED_SLOT = 32;
	
	//localized texts
	public String [][] texts = new String [TEXT_UNUSED_SLOT] [5];
	//language names
	public String [] languageNames = new String [5];
	//number of languages
	public final int total_languages = languageNames.length;
	
	//options
	public int language;
	/**
	 * Together with language, these are the whole stored state. language is used as a column index
	 * into texts, so a value outside 0..total_languages-1 makes text lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean soundOn;
	public boolean vibrationOn;
	
	
	/**
	 * The options are restored first so that a stored language and sound setting win. Defaults are
	 * applied only when loadOptions() returns false, which happens when the store is missing or
	 * cannot be opened and read. The tables are refilled on every call.
	 */
	public void initialize() {
		//load options from the record store
		if (!loadOptions()) {
			//sound and vibration on
			language = 0;
			// Column 0 is English, so a first run starts in English with sound and vibration
			// enabled.
			soundOn = true;
			vibrationOn = true;	
		}
		
		//language names
		languageNames[0] = "English";
		// The index of each name is the column that holds that language in texts, so this order
		// must match the column number used in each block below.
		languageNames[1] = "Italiano";
		languageNames[2] = "Deutsch";
		languageNames[3] = "Espanol";
		languageNames[4] = "Francais";

		//------ FRENCH --------------
		texts[TEXT_START][4] = "Debut du jeu";
		// The blocks fill their columns in no fixed order: French, column 4, comes first and
		// German, column 2, comes last. Only the column number decides which language an entry
		// belongs to, and an entry left unset stays null.
		texts[TEXT_CONTINUE][4] = "Continuez le jeu";
		texts[TEXT_OPTIONS][4] = "Options";
		texts[TEXT_EXIT][4] = "Quitter";
		texts[TEXT_CREDITS][4] = "Credits";
		texts[TEXT_READY][4] = "Pret!!";
		texts[TEXT_LEVEL][4] = "Niveau";
		texts[TEXT_SOUND_ON][4] = "Son allume";
		texts[TEXT_SOUND_OFF][4] ="Son eteint";
		texts[TEXT_VIBRATION_ON][4] = "Vibreur allume"; 
		texts[TEXT_VIBRATION_OFF][4] = "Vibreur eteint";
		texts[TEXT_YOUR_SCORE][4] = "Votre score:";
		texts[TEXT_HIGH_SCORE][4] = "Meilleur score:";
		texts[TEXT_PRESS_KEY][4] = "Appuyer sur une touche";
		texts[TEXT_YES][4] = "Oui";
		texts[TEXT_NO][4] = "Non";
		texts[TEXT_HELP][4] = "Aide";
		texts[TEXT_GAME_OVER][4] = "Fin du jeu";
		texts[TEXT_POINTS][4] = "Points: ";
		texts[TEXT_FALLS][4] = "Chutes:";
		texts[TEXT_COMPLETED][4] = "Termine";
		texts[TEXT_PHOTO][4] = "Photo";
		texts[TEXT_LOCKED][4] = "Verrouille";
		texts[TEXT_SELECT_LEVEL][4] = "Choisir un niveau";
		texts[TEXT_LOADING_LEVEL][4] = "Charger un niveau";
		texts[TEXT_PLEASE_WAIT][4] = "Veuillez patienter...";
		texts[TEXT_MINIMUM_SCORE][4] = "Score minimum: ";
		texts[TEXT_UNLOCKED][4] = "deverrouille!";
		texts[TEXT_STILL_LOCKED][4] = "Toujours verrouille";
		texts[TEXT_CRIME_REPORTER_HELP][4] = 
		"Crime Reporter # #v 1.3 # # Conduisez la motocyclette en essayant d'eviter les obstacles et les voitures en circulation. Restez pres du trottoir pour prendre des photos des criminels (ils ont une fleche pointee sur eux). Faire une mise au point de l'appareil photo peut prendre un certain temps, il faut donc etre  pret avant d'etre face aux criminels. Lorsque vous etes en train de mettre au point l'appareil et juste apres avoir pris la photo, vous n'aurez pas le controle de la motocyclette. Cadrez suffisamment de photos sur des criminels pour acceder au niveau superieur. Joystick droite et gauche pour se diriger. Joystick haut et bas pour accelerer et freiner. Appuyez sur le bouton central ou la touche 1 pour faire la mise au point de la camera, et relachez pour prendre la photo. Touche 2 pour retourner au menu.  # #support # #@gamestudio.example";
		texts[TEXT_LOADING][4] = "Charger...";
		
		//ENGLISH
		texts[TEXT_START][0] = "Start Game";
		// Column 0, the language that initialize() selects when no options are stored.
		texts[TEXT_CONTINUE][0] = "Continue Game";
		texts[TEXT_OPTIONS][0] = "Options";
		texts[TEXT_EXIT][0] = "Exit";
		texts[TEXT_CREDITS][0] = "Credits";
		texts[TEXT_READY][0] = "Ready!!";
		texts[TEXT_LEVEL][0] = "Level";
		texts[TEXT_SOUND_ON][0] = "Sound ON";
		texts[TEXT_SOUND_OFF][0] = "Sound OFF";
		texts[TEXT_VIBRATION_ON][0] = "Vibration ON"; 
		texts[TEXT_VIBRATION_OFF][0] = "Vibration OFF";
		texts[TEXT_YOUR_SCORE][0] = "Your Score:";
		texts[TEXT_HIGH_SCORE][0] = "High Score:";
		texts[TEXT_PRESS_KEY][0] = "Press a key";
		texts[TEXT_YES][0] = "Yes";
		texts[TEXT_NO][0] = "No";
		texts[TEXT_HELP][0] = "Help";
		texts[TEXT_GAME_OVER][0] = "Game Over";
		texts[TEXT_POINTS][0] = "Points: ";
		texts[TEXT_FALLS][0] = "Falls:";
		texts[TEXT_COMPLETED][0] = "Completed";
		texts[TEXT_PHOTO][0] = "Photo";
		texts[TEXT_LOCKED][0] = "Locked";
		texts[TEXT_SELECT_LEVEL][0] = "Select Level";
		texts[TEXT_LOADING_LEVEL][0] = "Loading Level";
		texts[TEXT_PLEASE_WAIT][0] = "Please Wait...";
		texts[TEXT_MINIMUM_SCORE][0] = "Minimum Score: ";
		texts[TEXT_UNLOCKED][0] = "unlocked!";
		texts[TEXT_STILL_LOCKED][0] = "still locked.";
		// All the pieces are string literals, so the concatenation is a compile-time constant and
		// forms one string with no work at run time.
		texts[TEXT_CRIME_REPORTER_HELP][0] = 
		"Crime Reporter # #v. 1.3 # #"+
		"Drive the motorbike trying to avoid the obstacles and the moving cars. Stay close "+
		"to the sidewalk to take pictures of the criminals (the ones with the arrow pointing at them). "+
		"#Focusing the camera takes some time so you have to get ready before being aligned with "+
		"the criminals. When you are preparing the camera and just after having taken the picture "+
		"you will not be able to control the bike. "+
		"#Center enough photos on the criminals to pass to the next level. "+
		"# #Joystick left and right to steer. "+
		"#Joystick up and down to accelerate and break. "+
		"#Keep the central button or the Softkey 1 pressed to prepare the camera, release it to take the picture. "+
		"#Softkey 2 to get to the menu. "+
		"# #support # #@gamestudio.example";
		texts[TEXT_LOADING][0] = "Loading...";
		
		//ITALIANO
		texts[TEXT_START][1] = "Inizio Gioco";
		// Column 1, matching languageNames[1].
		texts[TEXT_CONTINUE][1] = "Continua Gioco";
		texts[TEXT_OPTIONS][1] = "Opzioni";
		texts[TEXT_EXIT][1] = "Esci";
		texts[TEXT_CREDITS][1] = "Crediti";
		texts[TEXT_READY][1] = "Pronto!!";
		texts[TEXT_LEVEL][1] = "Livello";
		texts[TEXT_SOUND_ON][1] = "Sonoro SI";
		texts[TEXT_SOUND_OFF][1] = "Sonoro NO";
		texts[TEXT_VIBRATION_ON][1] = "Vibrazione SI";
		texts[TEXT_VIBRATION_OFF][1] = "Vibrazione NO";
		texts[TEXT_YOUR_SCORE][1] = "Punti:";
		texts[TEXT_HIGH_SCORE][1] = "Record:";
		texts[TEXT_PRESS_KEY][1] = "Premi un tasto";
		texts[TEXT_YES][1] = "Si";
		texts[TEXT_NO][1] = "No";
		texts[TEXT_HELP][1] = "Istruzioni";
		texts[TEXT_GAME_OVER][1] = "Game Over";
		texts[TEXT_POINTS][1] = "Punteggio: ";
		texts[TEXT_FALLS][1] = "Incidenti:";
		texts[TEXT_COMPLETED][1] = "Completato";
		texts[TEXT_PHOTO][1] = "Foto";
		texts[TEXT_LOCKED][1] = "Bloccato";
		texts[TEXT_SELECT_LEVEL][1] = "Selezione Livello";
		texts[TEXT_LOADING_LEVEL][1] = "Caricamento Livello";
		texts[TEXT_PLEASE_WAIT][1] = "Attendere prego...";
		texts[TEXT_MINIMUM_SCORE][1] = "Punteggio minimo: ";
		texts[TEXT_UNLOCKED][1] = "sbloccato!";
		texts[TEXT_STILL_LOCKED][1] = "ancora bloccato.";
		texts[TEXT_CRIME_REPORTER_HELP][1] =  
		"Crime Reporter # #v. 1.3 # #"+
		"Controlla la moto cercando di evitare gli ostacoli e le auto in corsa. Tieniti vicino al marciapiede "+
		"per scattare foto ai criminali (indicati da una freccia). "+
		"#Mettere a fuoco con la macchina fotografica richiede tempo per cui devi prepararti prima di essere "+ 
		"allineato con i criminali. Quando metti a fuoco e subito dopo aver scattato la foto non potrai "+ 
		"controllare la moto. "+
		"#Fai abbastanza foto centrate sui criminali per passare al livello successivo. "+
		"# #Joystick a destra e sinistra per sterzare. "+
		"#Joystick su e giu per accelerare e frenare. "+
		"#Tenere premuto il tasto centrale o Softkey 1 per preparare la macchina fotografica, "+ 
		"rilascialo per scattare la foto. "+
		"#Softkey 2 per menu. "+
		"# #support # #@gamestudio.example";
		texts[TEXT_LOADING][1] = "Caricamento...";

		//SPANISH
		texts[TEXT_START][3] = "Comenzar Juego";
		// Column 3, matching languageNames[3]. This block precedes the German one but writes a
		// different column, so the order of the blocks has no effect.
		texts[TEXT_CONTINUE][3] = "Continuar Juego";
		texts[TEXT_OPTIONS][3] = "Opciones";
		texts[TEXT_EXIT][3] = "Salir";
		texts[TEXT_CREDITS][3] = "Creditos";
		texts[TEXT_READY][3] = "Preparado!!";
		texts[TEXT_LEVEL][3] = "Nivel";
		texts[TEXT_SOUND_ON][3] = "Sonido ON";
		texts[TEXT_SOUND_OFF][3] = "Sonido OFF";
		texts[TEXT_VIBRATION_ON][3] = "Vibracion ON"; 
		texts[TEXT_VIBRATION_OFF][3] = "Vibracion OFF";
		texts[TEXT_YOUR_SCORE][3] = "Puntuacion:";
		texts[TEXT_HIGH_SCORE][3] = "Record:";
		texts[TEXT_PRESS_KEY][3] = "Presiona una tecla";
		texts[TEXT_YES][3] = "Si";
		texts[TEXT_NO][3] = "No";
		texts[TEXT_HELP][3] = "Ayuda";
		texts[TEXT_GAME_OVER][3] = "Fin de Juego";
		texts[TEXT_POINTS][3] = "Puntos: ";
		texts[TEXT_FALLS][3] = "Caidas:";
		texts[TEXT_COMPLETED][3] = "Completado";
		texts[TEXT_PHOTO][3] = "Foto";
		texts[TEXT_LOCKED][3] = "Cerrados";
		texts[TEXT_SELECT_LEVEL][3] = "Selecciona Nivel";
		texts[TEXT_LOADING_LEVEL][3] = "Cargando Nivel";
		texts[TEXT_PLEASE_WAIT][3] = "Por Favor espera...";
		texts[TEXT_MINIMUM_SCORE][3] = "Puntuacion Minima: ";
		texts[TEXT_UNLOCKED][3] = "Abierto!";
		texts[TEXT_STILL_LOCKED][3] = "todavia cerrado.";
		texts[TEXT_CRIME_REPORTER_HELP][3] = 
		"Crime Reporter # #v. 1.3 # #"+
		"Conduce tu moto evitando los obstaculos y los coches en movimiento. Mantente cerca de la "+
		"acera para tomar fotos de los criminales (los que tienen la flecha apuntandoles). "+
		"#Enfocar la camara lleva un tiempo por lo que deberas de estar preparado antes de encontrarte al criminale. "+
		"Cuando estas preparando la camara y justo antes de sacar la foto no podras controlar la moto. "+
		"#Consigue suficientes fotos de criminales para superar el nivel. "+
		"# #Mueve a izquierda o derecha para dirigir la vespa. "+
		"#Mueve arriba y abajo para acelerar y frenar. "+
		"#Aprieta el boton central o el Softkey1 para preparar la camara, sueltalo para sacar la foto. "+
		"#Softkey 2 para acceder al menu. "+
		"# #support # #@gamestudio.example";
		texts[TEXT_LOADING][3] = "Cargamento...";
		
		//GERMAN
		texts[TEXT_START][2] = "Spielstart"; 
		// Column 2, matching languageNames[2].
		texts[TEXT_CONTINUE][2] = "Fortsetzen"; 
		texts[TEXT_OPTIONS][2] = "Optionen"; 
		texts[TEXT_EXIT][2] = "Beenden"; 
		texts[TEXT_CREDITS][2] = "Credits"; 
		texts[TEXT_READY][2] = "Fertig!!"; 
		texts[TEXT_LEVEL][2] = "Level"; 
		texts[TEXT_SOUND_ON][2] = "Ton AN"; 
		texts[TEXT_SOUND_OFF][2] = "Ton AUS"; 
		texts[TEXT_VIBRATION_ON][2] = "Vibration AN"; 
		texts[TEXT_VIBRATION_OFF][2] = "Vibration AUS"; 
		texts[TEXT_YOUR_SCORE][2] = "Deine Punktzahl:"; 
		texts[TEXT_HIGH_SCORE][2] = "High Score:"; 
		texts[TEXT_PRESS_KEY][2] = "Druecke eine Taste"; 
		texts[TEXT_YES][2] = "Ja"; 
		texts[TEXT_NO][2] = "Nein"; 
		texts[TEXT_HELP][2] = "Hilfe"; 
		texts[TEXT_GAME_OVER][2] = "Game Over"; 
		texts[TEXT_POINTS][2] = "Punkte: "; 
		texts[TEXT_FALLS][2] = "Stuerze:"; 
		texts[TEXT_COMPLETED][2] = "Beendet"; 
		texts[TEXT_PHOTO][2] = "Foto"; 
		texts[TEXT_LOCKED][2] = "Nicht freigeschaltet"; 
		texts[TEXT_SELECT_LEVEL][2] = "Waehle Level"; 
		texts[TEXT_LOADING_LEVEL][2] = "Lade Level"; 
		texts[TEXT_PLEASE_WAIT][2] = "Bitte warten..."; 
		texts[TEXT_MINIMUM_SCORE][2] = "Minimale Punktzahl:"; 
		texts[TEXT_UNLOCKED][2] = "Freigeschaltet!"; 
		texts[TEXT_STILL_LOCKED][2] = "Noch immer nicht freigeschaltet."; 
		texts[TEXT_CRIME_REPORTER_HELP][2] = 
		"Crime Reporter # #v. 1.3 # #"+ 		
		"Fahre mit deinem Motorrad und weiche dabei den Hindernissen und den fahrenden Autos aus. "+ 
		"Fahre dabei nah am Buergersteig um Fotos von Verbrechern zu machen (diese sind durch Pfeile zu erkennen). "+ 
		"#Die Kamera einzustellen braucht seine Zeit, deswegen musst du fruehzeitig mit der "+ 
		"Scharfeinstellung beginnen, bevor die Verbrecher vorbei sind. "+ 
		"Waehrend du die Kamera fertig machst und das Foto schiesst, kannst du dein Motorrad nicht kontrollieren. "+ 
		"#Du musst genug Verbrecher fotografieren, um den naechsten Level spielen zu koennen. "+ 		
		"# #Bewege den Joystick nach links und rechts um zu lenken. #Bewege den Joystick nach oben und unten um zu "+ 
		"beschleunigen bzw. zu bremsen. #Halte den Knopf in der Mitte oder den Softkey 1 gedrueckt, um die Kamera "+ 
		"fur das Foto vorzubereiten. Lasse ihn los um das Foto zu schiessen. #Mit dem Softkey 2 gelangst du in das "+ 		
		"Menu. # #support # #@gamestudio.example";
		// After this line, every row named by a TEXT_ constant holds a string in all five columns.
		texts[TEXT_LOADING][2] = "Lade...";
	}
	
	/**
	 * Keeps a single options record. It removes the record with the highest ID if the store is not
	 * empty, then adds a 12-byte record of three big-endian ints: sound flag, vibration flag, then
	 * language. Exceptions are caught here and not reported, so the method returns normally
	 * whether or not the record was written.
	 */
	public void saveOptions() {
		RecordStore recordStore;
		byte [] dataBytes;
		try {
			// Passing true creates the store on the first save. loadOptions() opens with false so
			// it can tell a game that never saved from one that did.
			recordStore = RecordStore.openRecordStore("Options", true);
			//delete the old version of the record
			if (recordStore.getNumRecords() > 0)
				recordStore.deleteRecord(recordStore.getNextRecordID() - 1); 
			
			/*
			The "ByteArrayOutputStream" and the "DataOutputStream" are only to 
			get a byte array from a set of different data types.
			Then the byte array is written into the record.
			*/
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        // Wrapping the byte buffer writes each int in the fixed four-byte big-endian form that
	        // DataInputStream.readInt() reads back.
	        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			try {
								
				// Booleans are stored as 1 or 0, and loadOptions() treats only 1 as on, so the two
				// encodings must stay in step.
				if (soundOn)
					dataOutputStream.writeInt(1);
				else
					dataOutputStream.writeInt(0);
				if (vibrationOn)
					dataOutputStream.writeInt(1);
				else
					dataOutputStream.writeInt(0);
				// Written last. loadOptions() reads the fields in this exact order, so reordering
				// or inserting a field here needs the same change there.
				dataOutputStream.writeInt(language);
				
			} catch (IOException e) {		}
			dataBytes = byteArrayOutputStream.toByteArray();
			// The new record takes the next record ID, making it the highest ID in the store and
			// the one loadOptions() reads.
			recordStore.addRecord(dataBytes, 0, dataBytes.length);
				
			// Closing the store comes before closing the streams, which only wrap an in-memory
			// buffer whose bytes are already copied into the record.
			recordStore.closeRecordStore();
			dataOutputStream.close();
			byteArrayOutputStream.close();
			
		} catch (RecordStoreException ex) {   } catch (Exception e) { }
	}
	
	/**
	 * Returns true once the store has been opened and its record fetched. It returns false when
	 * the store does not exist or an RMS error happens before that point. On false no option field
	 * has been touched, and initialize() supplies the defaults.
	 */
	public boolean loadOptions() {
		RecordStore recordStore;
		int lastId;
		byte [] data;
		boolean val = false;
		
		try {
			// Passing false makes a missing store raise RecordStoreNotFoundException instead of
			// creating an empty one.
			recordStore = RecordStore.openRecordStore("Options", false);
			//get the last version of the record
			lastId = recordStore.getNextRecordID() - 1;
			// Only the record with the highest ID is read. saveOptions() removes the previous
			// record before adding its own, so this is the latest save.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(lastId));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			try {
				
				// Any value other than 1 reads as off, matching the 1 or 0 ints written by
				// saveOptions().
				if(dataInputStream.readInt() == 1) 
					soundOn = true;
				else
					soundOn = false;
				if(dataInputStream.readInt() == 1) 
					vibrationOn = true;
				else
					vibrationOn = false;	
					
				// Read without a range check, so the stored value must already be 0..4 for lookups
				// into texts.
				language = dataInputStream.readInt();
				
			} catch (IOException e) {		}
			recordStore.closeRecordStore();
			// Set even if a readInt() above failed, because that IOException is caught inside. In
			// that case the fields read before the failure keep their new values and the rest keep
			// their old ones.
			val = true;

			dataInputStream.close();
			byteArrayInputStream.close();
			
		} catch (RecordStoreNotFoundException e) {
			// The case of a store never created by saveOptions(). Other RMS errors also return
			// false, because val starts false.
			val = false;
		} catch (RecordStoreException ex) {  	} catch (Exception e) { }
		return val;
	}
}

/*
 * Keeps the app's settings and contact slots in a static map and mirrors it to a serialized object
 * file in a fixed folder on external storage. Key "0" holds the app-settings list, and numeric
 * keys from "1" upward hold contact entries as lists of name, number, call type and file name.
 * getinstance builds one shared instance whose constructor either seeds a missing or empty file
 * from the starred contacts or reads the existing file back. Every write replaces one key in the
 * map and then rewrites the whole file. All state is static and shared, and every write method
 * returns without writing while the map is null.
 */
package ixlemex.apk;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ReadWriteConfigurationToFile {
	/**
	 * Created on the first getinstance call and returned by every later call.
	 */
	private static ReadWriteConfigurationToFile instance = null;
	 public String version="1.0.25";
	/**
	 * Null means not yet loaded, or that the last read failed or the file was deleted; the write
	 * methods do nothing in that state.
	 */
	static HashMap<String, Object> fileObj = null;
	static String FilePath;
	/**
	 * Set by init, ReadConfigurationFile and DeleteSettingFileData; ReadConfigurationToFile,
	 * removeKey and the write methods use it as it stands, so one of those three must have run
	 * first.
	 */
	static File file = null;
	static File root = null;
	static   Context context=null;
	/**
	 * On a first start the map is still null, so init decides between seeding and reading; if a
	 * map already exists, the file is read again to refresh it.
	 */
	private ReadWriteConfigurationToFile(){
		if (fileObj == null)
			init();
		else
			ReadConfigurationToFile();
	}
	
	/**
	 * The context is replaced on every call, even when the instance already exists, so later
	 * seeding uses the latest caller's context. A map that was dropped is reloaded here.
	 */
	public synchronized static ReadWriteConfigurationToFile getinstance(Context callerContext) {
		context = callerContext;
		if (instance == null) {
			// Create the instance
			instance = new ReadWriteConfigurationToFile();
		}
		else {
			if (fileObj == null)
				ReadConfigurationFile();
		}
		
		return instance;
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writable already requires MEDIA_MOUNTED, so this is true only for that state, and read-only
	 * media counts as unavailable.
	 */
	private static boolean isSDCARDMounted(){
		  if (isExternalStorageWritable() && isExternalStorageReadable())
			  return true;
		  else
			  return false;

	}

	
	//Reloads the configuration map from the file if it exists.
	public static void ReadConfigurationFile(){
		try {
			if (isSDCARDMounted()){
				root = new File("mnt/sdcard/Touch2Dial");
					if (!root.exists()) 
						root.mkdirs();
					FilePath = root.getAbsolutePath() + "/IxleMexConfiguration.xml";
			   	  	file = new File(FilePath);
			   	  // When the file is absent, the map keeps its current value, which is null on a
			   	  // first start.
			   	  if (file.exists()) {
			   		 FileInputStream fileIn=new FileInputStream(file);
			   	     ObjectInputStream in=openConfigurationStream(fileIn);
			   	     fileObj = (HashMap<String, Object>) in.readObject();
			   	     in.close();
			   	     fileIn.close();
			   	  }
			}
		} catch (FileNotFoundException e1) {
			 e1.printStackTrace();
			 // Any read failure drops the map to null, which disables all writes until a later
			 // read succeeds.
			 fileObj = null;
		} catch (IOException i) {
			 i.printStackTrace();
			 fileObj = null;
		} catch (ClassNotFoundException c) {
			 c.printStackTrace();
			 fileObj = null;
		}
	}
	//This method will be call during construction for reading first time.
		public  void init(){
			try {
				if (isSDCARDMounted()){
					root = new File("mnt/sdcard/Touch2Dial");
						if (!root.exists()) 
							root.mkdirs();
						FilePath = root.getAbsolutePath() + "/IxleMexConfiguration.xml";
				   	  	file = new File(FilePath);
			   	  	// An empty file (left by DeleteSettingFileData or an unseeded first start) holds no
			   	  	// map to read, so it is set up like a missing one.
			   	  	if (!file.exists() || file.length() == 0){
			   	  		try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
			   	  		// Without a context the map stays as it was (null on a first start), so
			   	  		// every later write is skipped.
			   	  		if (context!=null){
			   	  			if (fileObj==null)
			   	  				fileObj=new HashMap<String, Object>();
				   	  		InitConfigrautonFile config=new InitConfigrautonFile(context);
				   		   	ArrayList<ContactHolder> starredContactsList = config.getstarredcontactlist();
				   		   	if (starredContactsList!=null)
				   		   		for (int t=0;t<starredContactsList.size();t++)
				   		   			writeConfiguration(Integer.toString(t+1), starredContactsList.get(t).name, starredContactsList.get(t).number,"",starredContactsList.get(t).filename);
		
				   		   			
			   	  		}
			   	  	}
			   	  	else
			   	  		ReadConfigurationToFile();
				}
			} catch (Exception e) {
			}
		}
		
	/**
	 * Only HashMap, ArrayList and String class descriptors are resolved. Any other class throws
	 * InvalidClassException, an IOException, which both readers catch and answer by setting the
	 * map to null.
	 */
	private static ObjectInputStream openConfigurationStream(FileInputStream fileIn) throws IOException {
		return new ObjectInputStream(fileIn) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(HashMap.class.getName())
						&& !name.equals(ArrayList.class.getName())
						&& !name.equals(String.class.getName()))
					throw new InvalidClassException(name, "Unexpected class in configuration file");
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Reads the current file without checking storage or existence; a missing file ends in
	 * FileNotFoundException and a null map.
	 */
	private void ReadConfigurationToFile(){
		try {
	   		 FileInputStream fileIn=new FileInputStream(file);
	   	     ObjectInputStream in=openConfigurationStream(fileIn);
	   	     fileObj = (HashMap<String, Object>) in.readObject();
	   	     in.close();
	   	     fileIn.close();
		} catch (FileNotFoundException e1) {
			 e1.printStackTrace();
			 fileObj = null;
		} catch (IOException i) {
			 i.printStackTrace();
			 fileObj = null;
		} catch (ClassNotFoundException c) {
			 c.printStackTrace();
			 fileObj = null;
		}
	}
	
		
		/**
		 * Because the map becomes null, the next getinstance call tries a reload, but with the
		 * file gone the map stays null and writes stay disabled.
		 */
		public void DeleteT2DFile(){
			try {
				if (isSDCARDMounted()){
					 
				   	  if (file.exists()) {
				   		 file.delete();
				   	  }
				   	  fileObj = null;
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		/**
		 * Returns 0 when the map is not loaded.
		 */
		public int getHashMapsize(){
			int setsize=0;
			if (fileObj!=null)
				setsize=fileObj.size();
			
			return setsize;
		}
		
		public HashMap<String,Object> getHashMap(){
			return fileObj;
		}
		
		  /**
		   * Works on a copy of the key set and skips the settings key "0". It parses each
		   * remaining key and returns them in ascending order: keys {"0","12","3","1"} give [1, 3,
		   * 12]. A non-numeric key makes Integer.parseInt throw NumberFormatException.
		   */
		  public   ArrayList<Integer> getintKeys() throws ParseException {
			   Set<String> Key = null;
			   ArrayList<Integer> listdata=new ArrayList<Integer>();
			   if (fileObj!=null){
				    Key = new HashSet<String>(fileObj.keySet());
				    for(String stg: Key) {
				    	if (stg!=null)
				    		if (!stg.equals("0"))
				    			listdata.add(Integer.parseInt(stg));
				    
				    }
			   }
			   sortList(listdata);
			   return listdata;
		}
		  
		  /**
			 * This method sorts an ArrayList of Integer in ascending order
			 * @param list ArrayList of Integer to be sorted
			 */		
			private void sortList(ArrayList<Integer> list) {
				Collections.sort(list,new Comparator<Integer>() {
			        @Override public int compare(final Integer first,
			                                     final Integer second) 
			        {
			            return first.compareTo(second);
			        }
				});
			}
		  //Returns the stored list for the given key, or null.
			public ArrayList<String> getKeyConfiguration(String Key){
				 ArrayList<String> Data=null;
				try {
		
				   	  if (fileObj !=null)
				   		  Data =(ArrayList<String>)fileObj.get(Key);
				} catch (Exception e) {
				}
				return Data;
				
			}
			
			
			public void removeKey(String Key){
				try {
		
				   	  if (fileObj !=null){
				   		   // An absent key causes no file write. A present one is removed and the
				   		   // whole map is rewritten, without a storage check.
				   		   if (fileObj.containsKey(Key)){
				   			fileObj.remove(Key);
				   			try {
								FileOutputStream fileOut = new FileOutputStream(file);
								ObjectOutputStream out = new ObjectOutputStream(fileOut);
								out.writeObject(fileObj);
								out.flush();
								out.close();
								fileOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				   		   }
				   	  }
				} catch (Exception e) {
				}
			}
			
			//Delete all Settings File data.
			public void DeleteSettingFileData(){
				// Leaves an empty file behind and clears the map while keeping it non-null, so
				// later writes still work. If the file did not exist, nothing is created and the
				// map is left untouched.
				root = new File("mnt/sdcard/Touch2Dial");
				if (!root.exists()) 
					root.mkdirs();
				FilePath = root.getAbsolutePath() + "/IxleMexConfiguration.xml";
		   	  	file = new File(FilePath);
				if (file.exists()) {
		   		 file.delete();
				   	  	try {
							file.createNewFile();
							if (fileObj!=null)
								fileObj.clear();
						} catch (IOException e) {
						}
				}
			}
			
			//first time write settings.
			public void writeAppSettingDefault(){
				try {
				if (isSDCARDMounted()){
					// The finished list holds 18 strings, with the version at index 0.
					ArrayList<String> dataSotre=new ArrayList<String>();
					
						// Settings are read back by index, so their order is fixed. Index 2 is the
						// widget style, 3 the clock flag (also checked for a "Medium" text style),
						// 5 the press mode, 6 the text size, 7 the close-on-dial mode, 8 the
						// picture mode "a_b" (a bare "a" keeps each reader's default b, "2"), 10
						// the name style and 11 the column count.
						dataSotre.add(version);
						dataSotre.add("false");
						dataSotre.add("StyleBlue");
						dataSotre.add("0");
						dataSotre.add("false");
						dataSotre.add("1");
						dataSotre.add("20");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("2");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						dataSotre.add("1");
						// Even though the list is already built, nothing is stored or written when
						// the map is not loaded.
						if (fileObj==null)
							return;
					if (fileObj!=null){
						// The new list fully replaces any earlier settings entry.
						if (fileObj.containsKey("0")){
	                	fileObj.remove("0");
						fileObj.put("0",dataSotre);}
	                	else
	                		fileObj.put("0", dataSotre);
	                }
					
					try {
						// The whole map is written each time, so the file always holds the
						// complete current state. On an IOException the map is updated but the
						// file keeps its old content.
						FileOutputStream fileOut = new FileOutputStream(file);
						ObjectOutputStream out = new ObjectOutputStream(fileOut);
						out.writeObject(fileObj);
						out.flush();
						out.close();
						fileOut.close();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				} catch (Exception e) {
				}
			}
			
			public void writeConfiguration(String Key,String name,String number,String caltype,String filename){
				try {
				if (isSDCARDMounted()){
					// Contact entries keep this order, name at 0, number at 1, call type at 2 and
					// file name at 3, and readers index into it.
					ArrayList<String> dataSotre=new ArrayList<String>();
					dataSotre.add(name);
					dataSotre.add(number);
					dataSotre.add(caltype);
					dataSotre.add(filename);
					if (fileObj==null)
						return;
					if (fileObj!=null){
						if (fileObj.containsKey(Key)){
	                	fileObj.remove(Key);
						fileObj.put(Key,dataSotre);}
	                	else
	                		fileObj.put(Key, dataSotre);
	                }
					try {
						FileOutputStream fileOut = new FileOutputStream(file);
						ObjectOutputStream out = new ObjectOutputStream(fileOut);
						out.writeObject(fileObj);
						out.flush();
						out.close();
						fileOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				} catch (Exception e) {
				}
			}
			
			/**
			 * Removes one slot and then moves every later slot up to "24" down by one, so slots
			 * stay contiguous. For example, deleting "3" with slots 1–5 filled copies 4 to 3 and 5
			 * to 4, then removes "5"; the empty slots 6–24 are no-op removals. A non-numeric index
			 * throws after the first removal, and an index above 24 only removes that key.
			 */
			public void deleteContact(String index){
				//Delete
				removeKey(index);
				// And Restructure
				if (!index.equals("24")){
				int intindex=Integer.parseInt(index);
				for (int t=intindex+1;t<=24;t++){
					ArrayList<String> keyConfiguration = getKeyConfiguration(Integer.toString(t));
					if (keyConfiguration!=null)
						writeConfigurationByKey(Integer.toString(t-1),keyConfiguration);
					// Removing the source after copying frees the last filled slot; each shift
					// step can write the file twice.
					removeKey(Integer.toString(t));
				}
				}else
					removeKey(index);
			}
			
			public  void writeConfigurationByKey(String Key,ArrayList<String> array){
				try {
				if (isSDCARDMounted()){
					if (fileObj==null)
						return;
					if (fileObj!=null){
						if (fileObj.containsKey(Key)){
	                	fileObj.remove(Key);
						// The caller's list object itself is stored, so later changes the caller
						// makes to it alter the map.
						fileObj.put(Key,array);}
	                	else
	                		fileObj.put(Key, array);
	                }
				 	try{
						FileOutputStream fileOut = new FileOutputStream(file);
						ObjectOutputStream out = new ObjectOutputStream(fileOut);
						out.writeObject(fileObj);
						out.flush();
						out.close();
						fileOut.close();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				} catch (Exception e) {
				}
			}
			
}

/*
 * Parses .ma text from a reader, one character at a time, into a list of Container sections and
 * top-level comment items. A line "[name]" opens a section, and its following "key: value" lines
 * become CouplingObjects tagged with the key until the next "[" or the end of input. A "%" outside
 * a section makes the rest of that line a "comment" item. A single shared buffer and counter hold
 * the text being read, and room() grows that buffer when it fills.
 */
package ZalraVik.couplingSyntaxEditor.convertToXML;

import java.io.CharArrayReader;
import java.io.PushbackReader;
import java.util.LinkedList;

public class containerCollect
	{  private LinkedList items;
		/**
		 * Holds the token or value being read; room() doubles it when a longer one fills it.
		 */
		private char[] buffer=new char[100];
		private String top="[top]";
		private String link="Link";
		private String components="components";
		private String in="in";
		private String out="out";
		/**
		 * Static, so it is shared by all instances, and each constructor sets it back to false.
		 */
		public static boolean runOnce;
			
		/**
		 * When used equals the length, for example 100, the buffer is copied to 200 chars and
		 * keeps its contents. Callers write through the returned array, which is the current
		 * buffer.
		 */
		private char[] room(int used)
		{  if(used>=buffer.length)
			{  buffer=java.util.Arrays.copyOf(buffer,2*used);}
			return buffer;
			}

		public containerCollect()
		{  runOnce=false;
		 	}
			
		/** Adds the information read in from the MA file to the LinkedList. 
		 *@return LinkedList container.
		 */
		public LinkedList collect(CharArrayReader scanner)
		{  boolean finishedScan=false;
			boolean finishContainerfill=false;
			boolean detailScan=false;
			boolean possible=false;
			String typeOfCont=null;
			String typeOfItem=null;
			int counter=0;
			items=new LinkedList();
			String temp=null;
			PushbackReader scanner2 = new PushbackReader(scanner);
			try
			{  while (!finishedScan)
				{  char test=(char)scanner2.read();
					// read() returns -1 at the end of input, which casts to the same char as
					// (char)-1; the rest of this pass still runs before the loop stops.
					if (test==(char)-1)
					{  finishedScan=true;}
					if (test=='%')
					{  detailScan=true; counter=0;
						typeOfCont="comment";}
					if((test==']'))
					{  room(counter)[counter]=test;
						// A header is complete only when the text gathered so far starts with "[";
						// for "[top]" the name between the brackets is "top", and the rest of that
						// line is skipped.
						if(buffer[0]=='[')
						{  if (buffer[counter]==']')
							{  temp=new String(buffer,1,counter-1);
								typeOfCont="container"; counter=0;
								detailScan=true; finishContainerfill=false;
								while(test!='\n'&&test!=(char)-1)//advance past the newline
								{  test=(char)scanner2.read();}
								}}}
					// Outside sections and comments, non-whitespace characters gather in the
					// buffer.
					if((!(Character.isWhitespace(test)))&&(!detailScan))//make sure we don't read whitespace into strings
					{  room(counter)[counter]=test;  counter++;}
					if(detailScan)
					{  detailScan=false;  
						if(typeOfCont=="container")
						{  Container cont= new Container(temp);
							while(!finishContainerfill)
							{  test=(char)scanner2.read();
								// The "[" that ends a section is then stored as the first buffer
								// character below, which lets the next "]" be recognised as
								// closing a header.
								if(test=='['||test==(char)-1)
								{  finishContainerfill=true;}
								if(test==':'||test=='\n'||test=='%')
								{  String checker=new String(buffer,0,counter);
									if(checker.compareTo(link)==0)
									{  possible=true; counter=0;
										typeOfItem="Link";}
									else if(checker.compareTo(components)==0)
									{  possible=true; counter=0;
										typeOfItem="components";}
									else if(checker.compareTo(in)==0)
									{  possible=true; counter=0;
										typeOfItem="in";}
									else if(checker.compareTo(out)==0)
									{  possible=true; counter=0;
										typeOfItem="out";}
									else if(test=='%')
									{  possible=true; counter=0;
										typeOfItem="comment";} 
									else if(test==':')
									{ possible=true; counter=0;
										typeOfItem=checker;}
									else//reset if we didn't find a match
									{  counter=0; buffer=new char[100];
										possible=false;}}
								if((test!=':')&&(test!='\n')&&(test!='%'))
								{  if(!(Character.isWhitespace(test)))//make sure we don't read any whitespace
									{  room(counter)[counter]=test; counter++;}}
								// For the line "in : a b" the key is "in" and the data is " a b",
								// with the leading space kept.
								if(possible)
								{  boolean collectingInfo=true;
									buffer=new char[100];
									// The value is the rest of the line, whitespace included; the
									// end of the file also ends the line.
									while(collectingInfo)
									{  test=(char)scanner2.read();
										if(test=='\n'||test==(char)-1)
										{  collectingInfo=false;
											String newData=new String(buffer,0,counter);
											CouplingObject newObj=new CouplingObject(newData,typeOfItem);
											cont.addItem((CouplingObject)newObj);
											buffer=new char[100]; counter=0;}
										if(test!='\n'&&test!=(char)-1)
										{  room(counter)[counter]=test; counter++;}}
									possible=false;}}
							// A section is added to the list only once its end has been reached.
							if(finishContainerfill)
							{  items.add(cont);}}
						if(typeOfCont=="comment")
						{  boolean commentCollect=true;
							// The comment text is the rest of the line after "%", stored as a
							// top-level item tagged "comment".
							buffer=new char[100];
							while(commentCollect)
							{  test=(char)scanner2.read();
								if(test=='\n'||test==(char)-1)
								{  commentCollect=false;
									String commentInfo=new String(buffer,0,counter);
									CouplingObject commentObj=new CouplingObject(commentInfo,"comment");
									items.add(commentObj);
									buffer=new char[100]; counter=0;}
								if(test!='\n'&&test!=(char)-1)
								{  room(counter)[counter]=test; counter++;}}}

}}}catch(Throwable t){}
	  System.out.println(items);
		// Any Throwable during the scan ends it, and the list built so far is returned.
		return items;
}
}

/*
 * Named list of CouplingObject items, filled by addItem in insertion order and read back through a
 * list iterator.
 */
package ZalraVik.couplingSyntaxEditor.convertToXML;

import java.util.LinkedList;
import java.util.ListIterator;

public class Container
{  private String name;
	private LinkedList contents;
	
	public Container(String name)
	{  this.name=name;
		contents=new LinkedList();
		}

	public void addItem(CouplingObject co)
	{  contents.add(co);
		}

	public ListIterator getListOfItems()
	{  return contents.listIterator();
		}

	public String getName()
	{  return name;
		}	

	}

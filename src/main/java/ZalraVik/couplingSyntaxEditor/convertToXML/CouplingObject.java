/*
 * Holds a syntax tag, such as a key name or "comment", together with the data text read after it.
 */
package ZalraVik.couplingSyntaxEditor.convertToXML;

public class CouplingObject
{  private String data;
	private String syntax;
	
	public CouplingObject()
	{  data=null;
		syntax=null;
		}

	public CouplingObject(String data, String syntax)
	{  this.data=data;
		this.syntax=syntax;
		}

	public String getData()
	{  return data;
		}

	public String getsyntax()
	{  return syntax;
		}
	
	public void setData(String newData)
	{  data=newData;
		}

	public void setSyntax(String newSyntax)
	{  syntax=newSyntax;
		}
	
	/**
	 * A tag of "in" with data "x" prints as "in---x".
	 */
	public String toString()
	{  return (syntax+"---"+data);
		}
	
	}

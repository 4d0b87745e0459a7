/*
 * Converts an XML file into a ".ma" text file as soon as it is constructed, by walking the parsed
 * DOM recursively. NodeDetails writes a label or section header for each element and then recurses
 * into the children. PrintChild is called first on each child and writes its non-blank text
 * content on its own line. The counter field records whether a "top" element has been seen, which
 * switches elements from "%name" lines to section headers and "key :" labels.
 */
package ZalraVik.couplingSyntaxEditor.convertToXML;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader
	{  int counter=0;
		FileWriter write=null;
	
		public XMLReader(String name)
		{  DocumentBuilderFactory parser= DocumentBuilderFactory.newInstance();
			try
			{  //do not resolve external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
				int num=name.length();
				Document newDocument=parser.newDocumentBuilder().parse(new File(name));
				// Drops the last four characters of the input name and appends "ma", so
				// "model.maml" becomes "model.ma".
				write=new FileWriter(name.substring(0,num-4)+"ma");
				NodeDetails(newDocument,write);
				write.close();
				}
			catch(Exception e)
			{  System.err.println(e);}
			}
			
		/**
		 * An element is written only when its name is empty. Non-blank text is written followed by
		 * a newline. A comment is written as "%" alone, without its text.
		 */
		private void PrintChild(Node node, Writer writer)
			{  String Content="";
				int type=node.getNodeType();
				if(type==Node.ELEMENT_NODE)
				{  if(node.getNodeName().equals(""))
					{  try{
						writer.write(node.getNodeName());}
					catch(Exception e)
					{System.out.println(e);}
				}}
				else if(type==Node.TEXT_NODE)
				{  Content = node.getNodeValue();
					if(!Content.trim().equals(""))
					{  try{
						writer.write(Content+"\n");}
					catch(Exception e)
					{System.out.println(e);}
						}}
				else if(type==Node.COMMENT_NODE)
				{  Content = node.getNodeValue();
					if(!Content.trim().equals(""))
					{  try{
						writer.write("%");
					}
					catch(Exception e)
						{System.out.println(e);}}}
}

		/**
		 * The checks run in order. A "comment" element gives "%" and "top" gives a "[top]" header.
		 * After "top", an element with children whose grandparent is named
		 * CDPlusPlus_Builder_Version_1.0.0 gives "name :", and any other element gives a "[name]"
		 * header. Before "top", an element gives a "%name" line.
		 */
		private void NodeDetails(Node node,Writer writer)
			{  String Content="";
				int type=node.getNodeType();
				String name=node.getNodeName();
				if (type==Node.ELEMENT_NODE)
				{  if(name.equals("comment"))
					{  try{
							writer.write("%");
						}
						catch(Exception e)
						{System.out.println(e);}}
					else if(name.equals("top"))
					{  counter=1;
						try{
							writer.write(("\n["+node.getNodeName()+"]"+"\n"));
						}
						catch(Exception e)
						{System.out.println(e);}}
					else if(counter==1&&(node.hasChildNodes())&&node.getParentNode().getParentNode().getNodeName().equals("CDPlusPlus_Builder_Version_1.0.0"))
					{  try{
							writer.write((node.getNodeName())+" :");
						}
						catch(Exception e)
						{System.out.println(e);}}
					else if(counter==1)
					{  
						try{
							writer.write("\n["+node.getNodeName()+"] \n");
						}
						catch(Exception e)
						{System.out.println(e);}}
					else if(counter==0&&(!name.equals("comment")))
					{  try{
							writer.write("%"+node.getNodeName()+"\n");
						}
						catch(Exception e)
						{System.out.println(e);}}
				}
				else if(type==Node.COMMENT_NODE)
				{  Content = node.getNodeValue();
					if(!Content.trim().equals(""))
					{  try{
							writer.write("% ");
						}
						catch(Exception e)
						{System.out.println(e);}}}
				// Each child gets PrintChild and then NodeDetails, so an element "in" holding the
				// text "x" under such a grandparent yields "in :x" followed by a newline.
				NodeList children= node.getChildNodes();
				if (children !=null)
				{  for (int i=0; i<children.getLength(); i++)
					{  PrintChild(children.item(i),writer);
						NodeDetails(children.item(i),writer);}}
}
}

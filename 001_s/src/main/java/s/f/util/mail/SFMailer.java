package s.f.util.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import s.f.util.Messages;
import s.f.util.RemoteAppException;

/** enviador de mails **/
public class SFMailer {
    
  
    /** obtener la sesion para envio de mails **/
    public static Session getMailSession(String resourceName) throws RemoteAppException{
        // A null name falls back to the default session name from Messages. The JNDI name is the
        // configured prefix followed by the resource name.
        if(resourceName==null){
           resourceName=Messages.getString("SFMailer_DefaultJNDIMailSession"); 
        }
        try {
            InitialContext initial = new InitialContext();
            Object objref = initial.lookup(Messages.getString("SFMailer_JNDIPrefix")+resourceName);
            return (Session)PortableRemoteObject.narrow(objref,Session.class);
        } catch (Exception ex) {
            // Any lookup or narrowing failure becomes this fixed message, without the cause.
            throw new RemoteAppException(Messages.getString("SFMailer_getMailSession"));
        }
    }    
        
		/** 
				* Comprime una lista de archivos en un archivo de formato <i>Zip</i>
				* @param lst La lista de archivos a comprimir (cada elemento es un Hashtable)
				* :
				* <ul type="square">
				* <li><b>ATTACHMENT</b>- Hashtable al cual siempre se le envian los archivos 
				* como valor de esta clave
				* 
				* <li><b>NAME</b> - Es el nombre del archivo
				* 
				*	<li><b>BYTES</b> - El arreglo de bytes que corresponde al contenido 
				* de un archivo ( es parte del Hashtable guardado 
				* como valor de ATTACHMENT )
				* <li> <b>CONTENT-TYPE</b> - El tipo de contenido del archivo
				* </ul>
				* <br>
				* <b>NOTA</b> : Esta lista se consigue de la clave <i>ADJUNTOS</i> del hashtable 
				* que recibe el metodo sendMail en el argumento <i>params</i>
		*/
    public static DataSource  zipAttachments(Collection lst) throws ZipException{
  	  
			// Each element must be a Hashtable with "NAME" and an inner "ATTACHMENT" Hashtable
			// holding "BYTES". CONTENT-TYPE is not used here. The archive is built entirely in
			// memory.
			DataSource ds = null;
  	  
			// instanciando el manejador del archivo Zip con un output stream 
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos       = new ZipOutputStream(bos); 
  	  
			//recorriendo el conjunto de attachments
			for( Iterator i=lst.iterator();i.hasNext();){
    
			  // obteniendo las claves del hashtable del attachment
			  Hashtable attach   = (Hashtable)i.next();
			  String    attachName = (String)attach.get("NAME");
    	
			  // obteniendo el attachment
			  Hashtable attachment = (Hashtable)attach.get("ATTACHMENT");
			  byte[]    bytes     = (byte[])attachment.get("BYTES");
    	
			  try{
      
			    // agregando un entry por cada attachment
			    ZipEntry ze=new ZipEntry(attachName);
			    // A repeated NAME makes putNextEntry throw ZipException. It is rethrown naming
			    // that attachment, so names must be unique.
			    zos.putNextEntry(ze);
			    // Null BYTES throws NullPointerException, which is not converted.
			    zos.write(bytes);
			    zos.closeEntry();
				
			  }catch(IOException ioe){
			    ioe.printStackTrace();
			    throw new ZipException("Error al archivar "+attachName+" en zip");
			  }
		  }
		
			try{
					// finish() writes the archive's central directory; without it the bytes are
					// not a readable zip. The byte stream itself needs no closing.
					zos.finish(); 	
			}catch(IOException ioe){
					ioe.printStackTrace();
					throw new ZipException("Error al crear el archivo zip");
			}
    
				//creando el DataSource usando el byte array a partir del OutputStream
			ds = new ByteArrayDataSource(bos.toByteArray(),"application/zip");
    	
			return ds;
	}	  		    
	  		  	      	
	/**
	*	Envia un mail a los participantes individuales. <p>
	*   
	*   @param params El Hashtable que contiene los atributos del mail : 
	* <i> <ul>
	* <li>FROM : from// A ( Mandatory ) </li>
	* <li>TO :  to/s// B (Mandatory ) </li>
	* <li>SUBJECT : subject// C ( Optional ) </li>
	* <li>MENSAJE : mensaje// D ( Mandatory ) </li>
	* <li>ADJUNTOS : attachments/s// E </li> 
	* <li>SESSION : El nombre de la sesion</li>
	* </ul>
	* </i> <br>
	* zipAttachments : flag para comprimir los attachments en un archivo zip <p>
	* <b>NOTA</b> : El archivo zip se nombra <b>Adjuntos.zip</b>
	* @throws RemoteAppException
	*/
    public static void sendMail( final Hashtable params,boolean htmlMail,boolean zipAttachments )
	throws RemoteException
    {
    	// A null zip name makes the attachment use "Adjuntos.zip".
    	sendMail(params,htmlMail,zipAttachments,null);
    }
	
    public static void sendMail( final Hashtable params,boolean htmlMail,boolean zipAttachments,String zipFileName )
	throws RemoteException
    {
		
		MimeMessage message   = null;
		StringBuffer sb       = new StringBuffer();
		String staffEmail     = (String)params.get( "FROM" );
		String jndiSessionName= (String)params.get( "SESSION" );
		try
          {
			 
			 // obtaining the smtp session
			 
			Session session = getMailSession(jndiSessionName);
			
			message = new MimeMessage(session);

			// setting the sender's address -> {FROM}
			message.setFrom(new InternetAddress(staffEmail));
         
			// building the recipients' addresses -> {TO}
			Address[] recipients; 
			// TO may be a single String or a String[]. Anything else, or a missing TO, fails the
			// cast or length access below and becomes RemoteAppException.
			if (params.get( "TO" ) instanceof String)
			{
				recipients = new InternetAddress[1];
				recipients[0] = new InternetAddress((String)params.get( "TO" ));
			}else
			{
				try
				{
					String [] to = (String [])params.get( "TO" );
					recipients = new InternetAddress[to.length];
					for(int i=0 ; i<to.length ; i++)
					{
						recipients[i] = new InternetAddress(to[i]);	
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					throw new RemoteAppException("Error al leer las direcciones de envio");	
				}
			}
			// setting the email subject -> {SUBJECT}
			message.setSubject((String)params.get( "SUBJECT" ));
			
			message.addRecipients(Message.RecipientType.TO,recipients);
            
			//adding the sent date to the mail message
            message.setSentDate(new Date());
			
		   // creating the message body part
		   BodyPart messageBodyPart = new MimeBodyPart();

			// setting the contents of the body part
			String msg = (String)params.get( "MENSAJE" );
			// A missing MENSAJE appends the text "null" to the body.
			sb.append(msg);

			// adding the contents to the body part
			messageBodyPart.setContent( sb.toString(), (htmlMail?"text/html":"text/plain") );

			// creating a Multipart of type MIXED
			Multipart multipart = new MimeMultipart();
			// adding the body part to the multipart
			multipart.addBodyPart( messageBodyPart );

			// storing the Collection of attachments {ADJUNTOS}
			ArrayList attachment = new ArrayList();
			// attachments 
			if( params.containsKey( "ADJUNTOS" ) )
			{
				// getting the contents of the attachments
				attachment = (ArrayList)params.get( "ADJUNTOS" ); 
				if(zipAttachments)
				{
					DataSource source = null; 
					try{					
						source = zipAttachments(attachment);
					}catch(ZipException ze){
						 throw new RemoteAppException( "Error al comprimir los archivos adjuntos" );
					}
					messageBodyPart = new MimeBodyPart();
					messageBodyPart.setDataHandler(new DataHandler(source));
					// With zipping on, all attachments travel as one part with the zip name.
					messageBodyPart.setFileName((zipFileName==null?"Adjuntos.zip":zipFileName));
					multipart.addBodyPart( messageBodyPart );
					
				}else
				{
					// Without zipping, each attachment becomes its own part, named by NAME and
					// typed by its own CONTENT-TYPE.
					for(Iterator i=attachment.iterator();i.hasNext();)
					{
						// creating a new message body part
						messageBodyPart = new MimeBodyPart();
						// getting the attachment as the hashtable entry
						Hashtable attach   = (Hashtable)i.next();
						// getting the attachment name
						String    attachName = (String)attach.get("NAME");
						// getting the attachment
						Hashtable attachment1 = (Hashtable)attach.get("ATTACHMENT");
						// array de bytes del data source
						DataSource source = null;
						try
						{
							byte[] bytes=(byte[])attachment1.get("BYTES");
							String contentType = (String)attachment1.get("CONTENT-TYPE");
							source = new ByteArrayDataSource(bytes,contentType);
							
						}catch(Exception fnfe)
						{
							// A missing ATTACHMENT table, or BYTES or CONTENT-TYPE of the wrong
							// type, ends up here.
							throw new RemoteAppException( "Error al leer los archivos adjuntos" ); 
						}
						
						//Creando los adjuntos como data handler
						messageBodyPart.setDataHandler(new DataHandler(source));
						messageBodyPart.setFileName(attachName);
						multipart.addBodyPart(messageBodyPart);
					}  
				}
			}
      
			// adding all of the body part to the Multipart
			message.setContent(multipart);
			// sending the email
			Transport.send(message);
		}catch ( MessagingException e )
        { 
			e.printStackTrace();
			// Bad FROM or TO addresses and send failures from the mail API are all reported with
			// this one message.
			throw new RemoteAppException( "Error al enviar el e-mail" ); 
		}
	}
}

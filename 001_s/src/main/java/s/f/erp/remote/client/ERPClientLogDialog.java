package s.f.erp.remote.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Clase ERPClientLogDialog.
 * Muestra el contenido del archivo de log de la aplicación.
 * Permite modificar el nivel de log del aplicativo.
 */
public class ERPClientLogDialog extends javax.swing.JDialog {
    
    Logger logger = Logger.getLogger( ERPClientLogDialog.class );
    
    /**
     * Constructor de la clase, requiere un frame como padre y si es modal o no.
     * 
     * @param parent Ventana padre que llama a la clase
     * @param modal  Si true la clase es modal, en caso contrario no.
     * 
     */
    public ERPClientLogDialog(java.awt.Frame parent, boolean modal) {
        // The dialog already closes with dispose when constructed; initComponents sets the same
        // close operation again, so the two must be kept in step.
        super(parent, modal);
        this.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        initComponents();
        // Must run after initComponents, because loadLog appends into jTextArea1, which is null
        // until then.
        this.loadLog();
    }
    
    /**
     * initComponents
     * Inicializa y contruye la UI.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jButton1 = new JButton();
        radBtnLogDetallado = new JRadioButton();
        radBtnDebug = new JRadioButton();
        radBtnNormalLog = new JRadioButton();
        
        // Grouping makes the three levels exclusive, so only one radio button can be selected at a
        // time.
        buttonGroup1.add( radBtnDebug );
        buttonGroup1.add( radBtnLogDetallado );
        buttonGroup1.add( radBtnNormalLog );
        
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "SF:ERP Log" );
        // The zero bounds are replaced by pack() at the end, which never sizes the dialog below
        // the 400x200 minimum.
        setBounds( new Rectangle( 0, 0, 0, 0 ) );
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        setMinimumSize( new Dimension( 400, 200 ) );
        
        jScrollPane1.setName("jScrollPane1");
        
        jTextArea1.setColumns( 20 );
        jTextArea1.setEditable( false );
        jTextArea1.setLineWrap( true );
        jTextArea1.setRows( 5 );
        jTextArea1.setAutoscrolls( true );
        jTextArea1.setName("jTextArea1");
        jScrollPane1.setViewportView( jTextArea1 );
        
        jButton1.setText("Cerrar");
        jButton1.setName("jButton1");
        jButton1.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                jButton1ActionPerformed( evt );
            }
        });
        
        radBtnLogDetallado.setText("Log Detallado");
        radBtnLogDetallado.setName("radBtnLogDetallado");
        // Level changes are wired to mouse clicks only, so selecting a button with the keyboard
        // does not change logging.
        radBtnLogDetallado.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent evt ) {
                radBtnLogDetalladoMouseClicked( evt );
            }
        });
        
        radBtnDebug.setText("Debug");
        radBtnDebug.setName("radBtnDebug");
        radBtnDebug.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent evt ) {
                radBtnDebugMouseClicked( evt );
            }
        });
        
        // Only the initial selection; the root logger level is not set here.
        radBtnNormalLog.setSelected( true );
        radBtnNormalLog.setText("Log Normal");
        radBtnNormalLog.setName("radBtnNormalLog");
        radBtnNormalLog.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent evt ) {
                radBtnNormalLogMouseClicked( evt );
            }
        });
        
        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup(
            layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.TRAILING )
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap( 5, 5, 5 )
                        .addComponent(radBtnNormalLog)
                        .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(radBtnLogDetallado)
                        .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(radBtnDebug)
                        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, 86, Short.MAX_VALUE)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                    .addComponent(jButton1)
                    .addComponent(radBtnLogDetallado)
                    .addComponent(radBtnDebug)
                    .addComponent(radBtnNormalLog))
                .addContainerGap())
        );
        pack();
    } 

    /**
     * [EVENT RUTINE]
     * Cierra el diálogo del applicativo
     * 
     * @param evt Evento de acción del botón.
     */
    private void jButton1ActionPerformed( ActionEvent evt ) {
        this.dispose();
    }

    /**
     * [EVENT RUTINE]
     * Si se selecciona el radiobutton se configura el nivel de Log en Debug
     * 
     * @param evt Clic del mouse sobre el componente.
     */
    private void radBtnDebugMouseClicked( MouseEvent evt ) {
        // A click on an already selected button still arrives here, so the configuration is simply
        // applied again.
        if ( this.radBtnDebug.isSelected() == true ) {
            // Log4j pattern: date, level padded to 5 characters, logger category and source line,
            // then message and newline.
            String pattern = " %d  [%-5p]  (%c:%L) - %m%n";
            this.configureLogging( Level.DEBUG, pattern );
            // Set unconditionally because configureLogging only ever lowers the level.
            this.logger.getRootLogger().setLevel(Level.DEBUG);
        }
    }
    
    /**
     * [EVENT RUTINE]
     * Si se selecciona el radiobutton se configura el nivel de Log en Debug
     * 
     * @param evt Clic del mouse sobre el componente.
     */
    private void radBtnLogDetalladoMouseClicked( MouseEvent evt ) {
        if ( this.radBtnLogDetallado.isSelected() == true ) {
            // Same DEBUG level as the Debug option; only the shorter layout differs.
            String pattern = "%d - %m%n";
            this.configureLogging( Level.DEBUG, pattern );
            this.logger.getRootLogger().setLevel(Level.DEBUG);
        }
    }
    
    /**
     * [EVENT RUTINE]
     * Si se selecciona el radiobutton se configura el nivel de Log en info.
     * 
     * @param evt Clic del mouse sobre el componente.
     */    
    private void radBtnNormalLogMouseClicked( MouseEvent evt ) {
        if ( this.radBtnNormalLog.isSelected() == true ) {
            String pattern = "%d - %m%n";
            this.configureLogging( Level.INFO, pattern );
            // Needed to go back from DEBUG to INFO, since configureLogging ignores a request for a
            // higher level.
            this.logger.getRootLogger().setLevel( Level.INFO );
        }
    }
    
    /**
     * Carga y muestra el archivo de log actual. Lee el archivo de log del directorio log.
     * Para leer el archivo se usa el readLine por lo tanto cada linea es tomada como String.
     */
    private void loadLog() {
        // Reads the whole file once, when the dialog opens; later writes to the log are not shown.
        try {
            // Relative path, resolved against the process working directory.
            File logFile = new File("log/sf-erp-client.log");
            if ( logFile.exists() && logFile.isFile() ) {
                // The try-with-resources closes the reader even when readLine fails part way.
                try ( BufferedReader reader = new BufferedReader( new FileReader( logFile ) ) ) {
                    String line = null;
                    while ( ( line = reader.readLine() ) != null ) {
                        // readLine strips line terminators, so one newline is added back per line.
                        jTextArea1.append( line + "\n" );
                    }
                }
            }
            else {
                // If the file is missing or is not a regular file, the text area stays empty.
                System.err.println("No se puede cargar el Log. No existe o no es un archivo regular "+logFile.getPath());
            }
        }
        catch(IOException e) {
            System.out.println("[ERROR] "+e.getMessage());
        }
    }
    
    /**
     * Asigna el patrón de formato al appender "ERPClientLog" del root logger
     * y ajusta el nivel del root logger.
     * 
     * @param level   Nivel de log.
     * @param pattern Patron con  el formato de log.
     */
    private void configureLogging( Level level, String pattern ) {
        // Precondition: the root logger must hold an appender named "ERPClientLog" of type
        // MyDailyRollingFileAppender, or the cast and setLayout fail.
        Logger rootLogger = Logger.getRootLogger();
        // A null or empty pattern keeps the appender's current layout.
        if ( ( pattern != null ) && !pattern.isEmpty() ) {
            MyDailyRollingFileAppender appender = (MyDailyRollingFileAppender) rootLogger.getAppender("ERPClientLog");
            appender.setLayout( new PatternLayout( pattern ) );
        }
        /* Solo se aplica el nivel si es menor que el nivel actual. */
        if ( !level.isGreaterOrEqual( rootLogger.getLevel() ) ) {
            rootLogger.setLevel( level );
        }
    }
    
    /**
     * appendToLogWindow
     * Agrega al text area el log que le es pasado.
     * 
     * @param msg Mensaje o traza del error.
     */
    public void appendToLogWindow( String msg ) {
        // Appends the text as given; no newline is added.
        this.jTextArea1.append( msg );
    }

    private ButtonGroup buttonGroup1;
    private JButton jButton1;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    private JRadioButton radBtnDebug;
    private JRadioButton radBtnLogDetallado;
    private JRadioButton radBtnNormalLog;

}

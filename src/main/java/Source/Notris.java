package Source;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Representation of the main game frame for the Notris game. Holds the score
 * indicator, the score bar and the GameBoard.
 */
public class Notris extends JFrame{

	private static final long serialVersionUID = 1L;
	private JLabel status; // Score indicator
	private JLabel scorebar; // ScoreBoard for after game completion
	
	/**
	 * Constructor for the Notris JFrame.
	 */
	
	public Notris(){
		initUI();
	}
	
	/**
	 * Creates the UI elements- Score indicator, Score-Board, Board etc...
	 */
	private void initUI(){
		this.status = new JLabel(" 0");
		this.add(this.status, BorderLayout.SOUTH); 
		this.scorebar = new JLabel();
		this.add(this.scorebar, BorderLayout.NORTH);
		// Hidden during play, so the north region takes no space.
		this.scorebar.setVisible(false);
		// Created after both labels so they already exist when the board is handed this frame.
		GameBoard board = new GameBoard(this);
		// With no constraint the board fills the centre region between the two labels.
		add(board);
		board.start();
		setTitle("Notris, it isn't T*tris!"); 
		setSize(1000, 800); 
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
		// Called after setSize so centring on screen uses the final size.
		setLocationRelativeTo(null);
	}

	/**
	 * Accessor used to access the score indicator.
	 * @return the JLabel showing the score
	 */
	public JLabel getBar(){
		return this.status;
	}

	/**
	 * Accessor used to access the score bar shown after game completion.
	 * @return the JLabel showing the final score
	 */
	public JLabel getScoreBar(){
		return this.scorebar;
	}
	
	/**
	 * Creates the game frame and shows it.
	 */
	public static void main(String[] args){
		Notris game = new Notris();
		game.setVisible(true);
	}
}

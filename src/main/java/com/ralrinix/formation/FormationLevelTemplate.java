/*
 * Pairs a formation template with the ship template used to fill its slots, both fixed at
 * construction.
 */
package com.ralrinix.formation;

import com.ralrinix.ship.AIShipTemplate;

public class FormationLevelTemplate {
	public FormationLevelTemplate(FormationTemplate formation, AIShipTemplate ship)
	{
		Formation = formation;
		Ship= ship;
	}
	public final FormationTemplate Formation;
	public final AIShipTemplate Ship ;
}
